package com.cyphercove.flexbatch.utils;

import com.badlogic.gdx.math.Vector3;
import com.cyphercove.flexbatch.Batchable;

/** For use in conjunction with a custom sorting Batch.
 * @param <T> Self-reference.*/
public interface SortableBatchable<T extends Batchable> {

	/** Calculates the squared distance between this Batchable's center and the given point.
	 *
	 * @param point The point to measure the distance from.
	 * @return The squared distance between the center of this Batchable and the given point.*/
	float calculateDistanceSquared(Vector3 point);

	/** Checks whether this renderable can be used in the same batch as the given renderable.
	 *
	 * @param other The other renderable.
	 * @return Whether this renderable uses the same texture(s) as the other renderable.
	 */
	boolean hasEquivalentTextures(T other);

	/**
	 * @return false if this object can never have alpha (less than 1) for the foreseeable future.
	 */
	boolean isOpaque();
}
