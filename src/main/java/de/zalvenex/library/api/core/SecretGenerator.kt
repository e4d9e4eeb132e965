package de.zalvenex.library.api.core

import de.zalvenex.eid.core.api.FactoryProvider
import de.zalvenex.eid.core.api.passwords.CardAccessNumber
import de.zalvenex.eid.core.api.passwords.FiveDigitPassword
import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber
import de.zalvenex.eid.core.api.passwords.PinUnblockingKey
import de.zalvenex.eid.core.api.passwords.SixDigitPassword
import de.zalvenex.eid.core.api.passwords.TransportPIN

/**
 * The digit setters build on each other: five digits from indices 0..4, six adds index 5, and ten
 * adds indices 6..9. An array shorter than the digit count throws ArrayIndexOutOfBoundsException,
 * and extra elements are ignored. Digit values are not checked here.
 */
object SecretGenerator {
    /**
     * Converts 6 Digit Pin (PersonalIdentificationNumber) from IntArray to correct object
     *
     * @param pinIntArray IntArray with digits of the 6 Digit PIN code
     * @return PersonalIdentificationNumber object
     */
    fun pinFromIntArray(pinIntArray: IntArray): PersonalIdentificationNumber =
        FactoryProvider.createPasswordFactory().pin().apply {
            // The array needs at least 6 elements. For example, intArrayOf(1,2,3,4,5,6) sets the
            // first digit to 1 and the sixth to 6.
            this.setDigitsForSixDigitSecret(pinIntArray)
        }

    /**
     * Converts 5 Digit Pin (TransportPIN) from IntArray to correct object
     *
     * @param pinIntArray IntArray with digits of the 5 Digit PIN code
     * @return TransportPin object
     */
    fun transportPinFromIntArray(pinIntArray: IntArray): TransportPIN =
        FactoryProvider.createPasswordFactory().transportPIN().apply {
            this.setDigitsForFiveDigitSecret(pinIntArray)
        }

    /**
     * Converts 6 Digit CAN from IntArray to correct object
     *
     * @param canIntArray IntArray with digits of the 6 Digit CAN
     * @return CardAccessNumber object
     */
    fun canFromIntArray(canIntArray: IntArray): CardAccessNumber =
        FactoryProvider.createPasswordFactory().can().apply {
            this.setDigitsForSixDigitSecret(canIntArray)
        }

    /**
     * Converts 10 Digit PUK from IntArray to correct object
     *
     * @param pukIntArray IntArray with digits of the 10 Digit PUK
     * @return PinUnblockingKey object
     */
    fun pukFromIntArray(pukIntArray: IntArray): PinUnblockingKey =
        FactoryProvider.createPasswordFactory().puk().apply {
            this.setDigitsForTenDigitSecret(pukIntArray)
        }

    /************** Extension Functions for secret fields *********/

    private fun SixDigitPassword.setDigitsForSixDigitSecret(intArray: IntArray) {
        // The five-digit setter is reused for indices 0..4, and only index 5 is set here.
        this.setDigitsForFiveDigitSecret(intArray)
        this.setSixthDigit(intArray[5])
    }

    private fun FiveDigitPassword.setDigitsForFiveDigitSecret(intArray: IntArray) {
        this.setFirstDigit(intArray[0])
        this.setSecondDigit(intArray[1])
        this.setThirdDigit(intArray[2])
        this.setFourthDigit(intArray[3])
        this.setFifthDigit(intArray[4])
    }

    private fun PinUnblockingKey.setDigitsForTenDigitSecret(intArray: IntArray) {
        // Indices 0..5 come from the six-digit setter, so a PUK array needs at least 10 elements.
        this.setDigitsForSixDigitSecret(intArray)
        this.setSeventhDigit(intArray[6])
        this.setEighthDigit(intArray[7])
        this.setNinthDigit(intArray[8])
        this.setTenthDigit(intArray[9])
    }
}
