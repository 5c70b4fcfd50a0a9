/*
 * Converts a CompleteForm into full DTOs, splitting its child web forms by type. Forms become
 * TFormDTO and everything else becomes TListDTO, each keeping its order within its own list.
 */
package org.project.trunks.webform.dto;

import java.util.ArrayList;

import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.StandardList;

public class TComplexFormDTO extends TWebFormDTO {
    public TComplexFormDTO() {
    }

    public TComplexFormDTO(CompleteForm completeForm) {
        this.id = completeForm.getID();
        this.forms = new ArrayList<>();
        this.lists = new ArrayList<>();
        for (int i = 0; i < completeForm.getVWebForm().size(); i++) {
            // Any child that is not a Form is cast to StandardList; another type would throw
            // ClassCastException.
            if (completeForm.getVWebForm().get(i) instanceof Form)
                this.forms.add(new TFormDTO((Form) completeForm.getVWebForm().get(i)));
            else
                this.lists.add(new TListDTO((StandardList) completeForm.getVWebForm().get(i)));
        }
    }

    ArrayList<TFormDTO> forms;
    ArrayList<TListDTO> lists;

    public ArrayList<TFormDTO> getForms() {
        return forms;
    }

    public void setForms(ArrayList<TFormDTO> forms) {
        this.forms = forms;
    }

    public ArrayList<TListDTO> getLists() {
        return lists;
    }

    public void setLists(ArrayList<TListDTO> lists) {
        this.lists = lists;
    }
}
