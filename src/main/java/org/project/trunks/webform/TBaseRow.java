package org.project.trunks.webform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.project.trunks.data.DataObject;
import org.project.trunks.data.Field;

/**
 * TBaseRow.
 * <br>
 * TBaseRow
 */

public class TBaseRow
extends DataObject
implements IJSONSerializable {

  /**
   * Attribute <code>fields</code>.
   */
  protected Field[] fields;

  /**
   * Attribute <code>idWebForm</code>.
   */
  protected String idWebForm;

  /**
   * Attribute <code>forMobile</code>.
   */
  protected boolean forMobile;

  /**
   * Retourne le champ du row de position iField.
   *
   * @param i la position du champ dans le row
   *
   * @return le champ de position i
   *
   * @see Field
   */
  public Field getField(int i) {
    // No bounds check: i must lie within the fields array.
    return fields[i];
  }

  /**
   * Retourne le champ de la table correspond a l'id_field du webForm.
   *
   * @param id la clef du champ (local au webForm)
   *
   * @return le champ de la table
   */
  public Field getField(String id) {
    // Returns the first field whose ID matches, or null when none does. fields must be set and
    // every field ID non-null.
    Field returnedField                               = null; 
    for(Field field : fields) {
      if(field.getID().equals(id)) {
        returnedField                                 = field;
        break;
      }
    }
    return returnedField;
  }


  /**
   * Retourne les champs formant la clef primaire du row.
   *
   * @return les champs clefs primaires de la table
   */
  public List<Field> getPkFields() {
    List<Field> vMainKeys                             = new ArrayList<Field>();
    for(Field field : fields) {
      if(field.isPrimaryKey()) {
        vMainKeys.add(field);
      }
    }
    return vMainKeys;
  }

  /**
   * Retourne la liste des champs associes au row.
   *
   * @return les champs du row
   */
  public List<Field> getVFields() {
    List<Field> vFields                               = new ArrayList<Field>();
    // A new list each call. Changing it leaves the array intact, but the Field objects are shared.
    Collections.addAll(vFields,fields);
    return vFields;
  }


  /**
   * Retourne les fields qui sont clef etrangere.
   *
   * @return la liste des fields clefs etrangeres
   */
  public List<Field> getFkFields() {
    List<Field> vKeys                                 = new ArrayList<Field>();
    for(Field field : fields) {
      if(field.isForeignKey()) {
        vKeys.add(field);
      }
    }
    return vKeys;
  }

  /**
   * Retourne les fields nommes qui ne sont pas clef primaire.
   *
   * @return la liste des fields non key
   */
  public List<Field> getNotPkFields() {
    List<Field> vNotKeys                                 = new ArrayList<Field>();
    for(Field field : fields) {
      // Fields with an empty name are skipped. getName must not return null.
      if(!field.isPrimaryKey() && !field.getName().equals("")) {
        vNotKeys.add(field);
      }
    }
    return vNotKeys;
  }


  /* (non-Javadoc)
   * @see org.project.trunks.webform.IJSONSerializable#toJSON()
   */
  @Override
  public String toJSON() {
    StringBuffer json = new StringBuffer();
    json.append("{  \"fields\": [");
    String separator = "";
    for(Field field : fields) {
      json.append(separator).append(field.toJSON());
      separator = ", ";
    }
    json.append("  ] ");
    return json.append("}").toString();
  }


  /**
   * @return the fields
   */
  public Field[] getFields() {
    // Returns the array itself, not a copy. setFields likewise keeps the caller's array.
    return fields;
  }


  /**
   * @param fields the fields to set
   */
  public void setFields(Field[] fields) {
    this.fields = fields;
  }


  /**
   * @return the idWebForm
   */
  public String getIdWebForm() {
    return idWebForm;
  }


  /**
   * @param idWebForm the idWebForm to set
   */
  public void setIdWebForm(String idWebForm) {
    this.idWebForm = idWebForm;
  }

  /**
   * @return the forMobile
   */
  public boolean isForMobile() {
    return this.forMobile;
  }

  /**
   * @param forMobile to set
   */
  public void setForMobile(boolean forMobile) {
    this.forMobile = forMobile;
  }
}
