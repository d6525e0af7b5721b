/*
 * A Bullet contact callback that accepts every added contact and does nothing else, returning true
 * whatever the ids, parts or indexes.
 */
package com.garvavo.alternativehistory20tgcentury.premium.helperClass;

import com.badlogic.gdx.physics.bullet.collision.ContactListener;

public class MyContactListener extends ContactListener {

    @Override
    public boolean onContactAdded(int userValue0, int partId0, int index0,
                                  boolean match0, int userValue1, int partId1, int index1,
                                  boolean match1) {

        return true;
    }
}
