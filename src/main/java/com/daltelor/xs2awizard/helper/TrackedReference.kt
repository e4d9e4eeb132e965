package com.daltelor.xs2awizard.helper

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger

/**
 * A wrapper class for references that can not be stored in [Intent]s directly.
 *
 * The wrapped object is kept in the static [referenceMap] as a strong reference for as long as
 * the app process is running, unless [removeStrongReference] is called.
 * Only the [uniqueID] is written when the [TrackedReference] is parcelled or serialized,
 * so the reference itself never has to be stored in the [Intent]s.
 *
 * @param ReferenceType The type of the reference to track
 * @property uniqueID The unique key of the object in the [referenceMap]
 */
@kotlinx.serialization.Serializable
data class TrackedReference<ReferenceType: Any>(private var uniqueID: Int = -1): Serializable, Parcelable {

    /**
     * Creates a new [TrackedReference] by obtaining a new [uniqueID] and storing
     * [reference] in the [referenceMap] with [uniqueID] as the key.
     *
     * @param reference The reference to be stored in the [referenceMap]
     */
    constructor(reference: ReferenceType) : this()
    {
        // A process-wide counter value is used as the key because a single Int can be
        // parcelled or serialized in place of the object.
        uniqueID = nextUniqueID.getAndIncrement()
        referenceMap[uniqueID] = reference
    }

    /**
     * Retrieves a reference of type [ReferenceType] from [referenceMap] with the [uniqueID] key.
     *
     * @return [ReferenceType]? The tracked reference. Note: this may return null, for example if
     * nothing is stored for [uniqueID] or if [removeStrongReference] was called and the reference
     * has since been garbage collected.
     */
	@Suppress("UNCHECKED_CAST")
    val get: ReferenceType?
        get() {
            val reference = referenceMap[uniqueID]
            // Entries replaced by removeStrongReference hold the reference weakly.
            return (if (reference is WeakReference<*>) reference.get() else reference) as ReferenceType?
        }

    /**
     * Replaces the [uniqueID]'s [referenceMap] entry with a WeakReference containing the current
     * reference value.
     */
    fun removeStrongReference() {
        // If get is already null, the entry is left as it is. Calling this twice just wraps the
        // same value weakly again.
        get?.let { ref ->
            referenceMap[uniqueID] = WeakReference(ref)
        }
    }

    /**
     * No file descriptors are written, so no content flags apply.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the key is written, while the object stays in this process's static map. A copy
     * restored where that map lacks the key gets null from get.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(uniqueID)
    }

    class Creator<ReferenceType: Any> : Parcelable.Creator<TrackedReference<ReferenceType>> {
        /**
         * The parcel holds exactly one int, matching writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): TrackedReference<ReferenceType> {
            // Don't use the constructor that generates a new uniqueID here that adds to the referenceMap.
            // Instead, use the Parcel int to re-hydrate this TrackedReference so that get()
            // returns the originally stored reference.
            return TrackedReference(parcel.readInt())
        }

        override fun newArray(size: Int): Array<TrackedReference<ReferenceType>?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Restores [TrackedReference]s from [Parcel]s using only their [uniqueID], so that
         * [TrackedReference.get] still resolves the reference stored in the [referenceMap].
         */
        @Suppress("UNUSED")
        @JvmField val CREATOR = Creator<Any>()

        /**
         * Source of distinct [uniqueID] values for newly tracked references.
         */
        private val nextUniqueID = AtomicInteger(0)

        /**
         * Stores all tracked references in the entire application, keyed by their [uniqueID].
         *
         * The `Any` type is used because references of different types are stored here.
         */
        var referenceMap = HashMap<Int, Any>()
            /**
             * Outside code can still change entries but cannot replace the map itself.
             */
            private set
    }
}
