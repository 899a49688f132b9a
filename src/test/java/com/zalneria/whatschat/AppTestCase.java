package com.zalneria.whatschat;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test gets a new app and data folder, but the database singletons are static and would
 * keep the previous test's context: they are dropped before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void dropDatabaseSingletons() throws Exception {
        for (Class<?> database : new Class<?>[] {ConversationDatabase.class, MsgDatabase.class}) {
            Field instance = database.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
