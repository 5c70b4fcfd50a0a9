package org.project.trunks.mobile.webservices.api.v1.data;

import org.project.trunks.webform.dto.TListDTO;
import org.project.trunks.webform.dto.TRowDTO;

/**
 * Data Transfer Object (DTO) for merging data.
 * This class holds the data structures used to transfer information between
 * the client and server for data merging operations within the Trunks system.
 */
public class MergeDataDto {
    private TListDTO tListDTO;
    private TRowDTO params;

    /**
     * Gets the TListDTO object that contains list data for merging.
     *
     * @return The TListDTO object.
     */
    public TListDTO gettListDTO() {
        return tListDTO;
    }

    /**
     * Sets the TListDTO object that contains list data for merging.
     *
     * @param tListDTO The TListDTO object to set.
     */
    public void settListDTO(TListDTO tListDTO) {
        this.tListDTO = tListDTO;
    }

    /**
     * Gets the parameters needed for the merging operation.
     *
     * @return The TRowDTO containing the parameters.
     */
    public TRowDTO getParams() {
        return params;
    }

    /**
     * Sets the parameters needed for the merging operation.
     *
     * @param params The TRowDTO containing the parameters.
     */
    public void setParams(TRowDTO params) {
        this.params = params;
    }
}
