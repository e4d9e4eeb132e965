/*
 * Maps ordinal digit setters onto zero-based positions of PasswordImpl.setDigit; subclasses supply
 * the length through getSize and the PACE secret type through getType.
 */
package de.zalvenex.eid.core.passwords;

/**
 * Digit setters shared by the password implementations; each writes one position.
 */
abstract class DigitPassword extends PasswordImpl {

    /**
     * Positions start at 0: the first digit is index 0 and the tenth is index 9, so a six-digit
     * password uses only the first six setters.
     */
    public void setFirstDigit(int digit) {
        setDigit(0, digit);
    }

    public void setSecondDigit(int digit) {
        setDigit(1, digit);
    }

    public void setThirdDigit(int digit) {
        setDigit(2, digit);
    }

    public void setFourthDigit(int digit) {
        setDigit(3, digit);
    }

    public void setFifthDigit(int digit) {
        setDigit(4, digit);
    }

    public void setSixthDigit(int digit) {
        setDigit(5, digit);
    }

    public void setSeventhDigit(int digit) {
        setDigit(6, digit);
    }

    public void setEighthDigit(int digit) {
        setDigit(7, digit);
    }

    public void setNinthDigit(int digit) {
        setDigit(8, digit);
    }

    public void setTenthDigit(int digit) {
        setDigit(9, digit);
    }
}
