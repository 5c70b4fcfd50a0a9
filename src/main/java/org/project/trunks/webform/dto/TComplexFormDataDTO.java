/*
 * Converts a CompleteForm into data-only DTOs, splitting its children into TFormDataDTO forms and
 * TListDataDTO lists. Each child keeps its order within its own list.
 */
package org.project.trunks.webform.dto;

import java.util.ArrayList;

import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.StandardList;

public class TComplexFormDataDTO extends TWebFormDTO {
    public TComplexFormDataDTO() {
    }

    public TComplexFormDataDTO(CompleteForm completeForm) {
        this.id = completeForm.getID();
        this.forms = new ArrayList<>();
        this.lists = new ArrayList<>();
        for (int i = 0; i < completeForm.getVWebForm().size(); i++) {
            // Any child that is not a Form is cast to StandardList; another type would throw
            // ClassCastException.
            if (completeForm.getVWebForm().get(i) instanceof Form)
                this.forms.add(new TFormDataDTO((Form) completeForm.getVWebForm().get(i)));
            else
                this.lists.add(new TListDataDTO((StandardList) completeForm.getVWebForm().get(i)));
        }
    }

    ArrayList<TFormDataDTO> forms;
    ArrayList<TListDataDTO> lists;

    public ArrayList<TFormDataDTO> getForms() {
        return forms;
    }

    public void setForms(ArrayList<TFormDataDTO> forms) {
        this.forms = forms;
    }

    public ArrayList<TListDataDTO> getLists() {
        return lists;
    }

    public void setLists(ArrayList<TListDataDTO> lists) {
        this.lists = lists;
    }
}
