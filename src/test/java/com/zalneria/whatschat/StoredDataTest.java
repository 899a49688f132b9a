/*
 * Checks that a new Msg reports its time on a 24-hour clock, and that a digits-only friend name
 * with leading zeros survives an update and reload from the conversation database. The first test
 * changes the JVM default time zone and restores it in finally, so later tests still see the
 * original zone.
 */
package com.zalneria.whatschat;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class StoredDataTest extends AppTestCase {

    @Test
    public void newMessageTimeIsTwentyFourHour() {
        TimeZone saved = TimeZone.getDefault();
        try {
            // A zone where it is now between 12:00 and 12:59.
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // For example, a UTC hour of 15 gives "GMT-3", which makes the local hour 12. The %+d
            // format always writes a sign, so a UTC hour of 3 gives "GMT+9". Offsets therefore run
            // from -11 to +12.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
            assertEquals("12:", new Msg().getTime().substring(0, 3));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void friendNameWithLeadingZerosComesBackAsWritten() {
        MainActivity main = listWithStoredConversation();
        Conversation conversation = main.conversations.get(0);
        conversation.setFriendName("007");
        MainActivity.conversationDatabase.update(conversation);

        // The name is read back through get() rather than from the in-memory object, so the test
        // fails if storing drops the zeros.
        assertEquals("007", MainActivity.conversationDatabase.get().get(0).getFriendName());
    }
}
