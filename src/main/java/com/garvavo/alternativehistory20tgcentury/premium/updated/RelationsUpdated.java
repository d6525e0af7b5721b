/*
 * Relations callbacks: one relation with its index, one updated index, or all.
 */
package com.garvavo.alternativehistory20tgcentury.premium.updated;

public interface RelationsUpdated {

    void relationUpdated(int playerCountryId, double index);

    void relationsUpdated(int updatedIndex);

    void relationsUpdated();

}
