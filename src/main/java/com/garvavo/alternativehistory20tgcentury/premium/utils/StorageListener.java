/*
 * Keeps confirm callbacks in a static SparseArray under random int keys, so a dialog bundle can
 * carry only the key. put stores a callback and returns its key; get removes and returns it, so
 * each key can be redeemed once, and a missing key yields a no-op.
 */
package com.garvavo.alternativehistory20tgcentury.premium.utils;

import android.util.SparseArray;

import com.garvavo.alternativehistory20tgcentury.premium.interfaces.ConfirmPositive;

public class StorageListener {

    private static final SparseArray<ConfirmPositive> storageListener = new SparseArray<>();

    /**
     * Draws keys from RandomHelper.randomBetween(1, 1000) and retries until a key is unused. It is
     * called inside put's lock, and idNotUnique re-enters the same monitor, which Java locks
     * allow.
     */
    private static int generateUniqueKey() {
        int id;
        do {
            id = RandomHelper.randomBetween(1, 1000);
        } while (idNotUnique(id));
        return id;
    }

    public static ConfirmPositive get(int key) {
        synchronized (storageListener) {
            ConfirmPositive listener = storageListener.get(key);
            storageListener.remove(key);
            // An unknown or already redeemed key returns an empty callback, so callers never
            // receive null.
            if (listener == null) return () -> { };
            return listener;
        }
    }

    private static boolean idNotUnique(int key) {
        synchronized (storageListener) {
            boolean exist = false;
            for (int i = storageListener.size() - 1; i >= 0; i--) {
                if (key == storageListener.keyAt(i)) {
                    exist = true;
                    break;
                }
            }
            return exist;
        }
    }

    public static int put(ConfirmPositive listener) {
        synchronized (storageListener) {
            int key = generateUniqueKey();
            storageListener.put(key, listener);
            return key;
        }
    }

    public static void remove(int key) {
        synchronized (storageListener) {
            storageListener.remove(key);
        }
    }
}
