package de.zalvenex.standin.card;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.os.Bundle;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/**
 * Part of the stand-in ID card (a device that can't be had here): under Robolectric, an IsoDep
 * whose transceive goes to the stand-in card behind its tag, as the NFC stack would carry it to a
 * real card. Enable it with {@code @Config(shadows = StandInIsoDep.class)}; {@link #tag} makes the
 * tag a card is discovered with.
 */
@Implements(IsoDep.class)
public class StandInIsoDep extends ShadowIsoDep {

    private static final int ISO_DEP = 3;
    private static final Map<String, StandInCard> CARDS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private StandInCard card;

    /**
     * A new tag for the card, as when it is held to the reader. The card starts without a session.
     */
    public static Tag tag(StandInCard card) {
        card.reset();
        byte[] id = {0x08, 0x00, 0x00, (byte) NEXT_ID.getAndIncrement()};
        CARDS.put(key(id), card);
        try {
            for (Method method : Tag.class.getDeclaredMethods()) {
                if (method.getName().equals("createMockTag")) {
                    Object[] arguments = method.getParameterCount() == 3
                        ? new Object[] {id, new int[] {ISO_DEP}, new Bundle[] {new Bundle()}}
                        : new Object[] {id, new int[] {ISO_DEP}, new Bundle[] {new Bundle()}, 0L};
                    method.setAccessible(true);
                    return (Tag) method.invoke(null, arguments);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create a tag", e);
        }
        throw new IllegalStateException("No Tag.createMockTag");
    }

    @Implementation
    @Override
    protected void __constructor__(Tag tag) {
        super.__constructor__(tag);
        card = CARDS.get(key(tag.getId()));
    }

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        if (card == null || card.isRemoved()) {
            throw new TagLostException("Tag was lost.");
        }
        try {
            return card.transceive(data);
        } catch (IOException e) {
            throw new TagLostException(e.getMessage());
        }
    }

    @Implementation
    @Override
    protected boolean isExtendedLengthApduSupported() {
        return true;
    }

    private static String key(byte[] id) {
        StringBuilder builder = new StringBuilder();
        for (byte b : id) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
