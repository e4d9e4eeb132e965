/*
 * Signals a lost card connection. The public no-argument and cause-only constructors use the fixed
 * message "Card connection lost", while the message-only constructor is package-private.
 */
package de.zalvenex.eid.card.api;

public class CardLostException extends CardException
{

    private static final long serialVersionUID = 7496648524518856177L;

    private static final String MESSAGE = "Card connection lost";

    public CardLostException()
    {
        super(MESSAGE);
    }

    CardLostException(String message)
    {
        super(message);
    }

    public CardLostException(Throwable e)
    {
        super(MESSAGE, e);
    }

    public CardLostException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
