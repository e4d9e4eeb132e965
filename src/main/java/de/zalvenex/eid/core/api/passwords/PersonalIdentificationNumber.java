package de.zalvenex.eid.core.api.passwords;

/**
 * The six digit PIN.
 */
public interface PersonalIdentificationNumber extends SixDigitPassword, ChangeablePassword {
}
