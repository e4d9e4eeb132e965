/*
 * Password-change context specialised to the personal identification number.
 */
package de.zalvenex.eid.core.api.process;

import de.zalvenex.eid.core.api.passwords.PersonalIdentificationNumber;

public interface ChangePinContext extends ChangePasswordContext<PersonalIdentificationNumber> {
}
