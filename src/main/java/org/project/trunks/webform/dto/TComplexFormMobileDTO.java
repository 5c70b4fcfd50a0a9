/*
 * Builds the mobile view of a CompleteForm from its StandardList children only; other web forms
 * are ignored. Each list is serialized with Gson and hashed with MD5. When the client's entities
 * row already carries the same hash for that list and there is no error, the list is left out, so
 * only changed lists are sent.
 */
package org.project.trunks.webform.dto;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.project.trunks.crypto.MD5Encoder;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.WebForm;

public class TComplexFormMobileDTO extends TWebFormDTO {

    protected final static Logger logger = Logger.getLogger(TComplexFormMobileDTO.class.toString());

    public TComplexFormMobileDTO() {
    }

    public TComplexFormMobileDTO(CompleteForm completeForm) {
        this(completeForm, null);
    }
    /**
     * The entities argument may be null, in which case every list is sent.
     */
    public TComplexFormMobileDTO(CompleteForm completeForm, TRowDTO entities) {
        this.id = completeForm.getID();
        this.lists = new ArrayList<>();
        for (int i = 0; i < completeForm.getVWebForm().size(); i++) {
            WebForm webForm = completeForm.getVWebForm().get(i);
            if (webForm instanceof StandardList) {
                TListMobileDTO tListMobileDTO = new TListMobileDTO((StandardList) webForm);
                tListMobileDTO.setErrorMessage(webForm.getErrorMessage());
                // The hash is taken after the error message is set but before setHash, so an error
                // changes the hash and the stored hash never feeds into itself.
                String hashCode = MD5Encoder.encode(new Gson().toJson(tListMobileDTO));
                tListMobileDTO.setHash(hashCode);
                String fieldId = webForm.getID();
                // skip lists whose hash matches the one sent by the client
                if ((entities != null) && (entities.getFields() != null) && StringUtilities.getNString(THelperDTO.getFieldValue(entities.getFields(), fieldId + "_HASH")).equals(hashCode)
                        && StringUtilities.getNString(tListMobileDTO.getErrorMessage()).isEmpty()
                ) {
                    logger.log(Level.INFO, "<<<<<<<< SimpleCompleteForm - data of entity [" + webForm.getID() + "] hasn't changed since last loading - Hash code is the same (" + hashCode + ")");
                } else {
                    this.lists.add(tListMobileDTO);
                    logger.log(Level.INFO, "<<<<<<<< SimpleCompleteForm -> simpleList [" + webForm.getID() + "] - count = " + tListMobileDTO.getRows().size());
                }

            }
        }
    }

    ArrayList<TListMobileDTO> lists;

    public ArrayList<TListMobileDTO> getLists() {
        return lists;
    }

    public void setLists(ArrayList<TListMobileDTO> lists) {
        this.lists = lists;
    }
}
