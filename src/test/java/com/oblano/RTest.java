/*
 * Checks under Robolectric that every constant in R's nested classes equals the id the packaged
 * resources give for the same type and name.
 */
package com.oblano;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.res.Resources;

@RunWith(RobolectricTestRunner.class)
public class RTest {

    /** Every id of R, looked up by its name in the packaged resources, is the same number. */
    @Test
    public void everyFieldOfRHasItsIdInThePackagedResources() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int count = 0;
        for (Class<?> type : R.class.getClasses()) {
            // Styleable fields hold attribute arrays and indexes, not resource ids, so they cannot
            // be looked up by name.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getFields()) {
                // R writes the dots of style names as underscores, so the name is turned back
                // before the lookup.
                String name = type == R.style.class ? field.getName().replace('_', '.') : field.getName();
                assertEquals(type.getSimpleName() + "/" + name, field.getInt(null),
                        resources.getIdentifier(name, type.getSimpleName(), "com.oblano"));
                count++;
            }
        }
        // Fixes the total number of fields checked, so adding or removing a resource changes this
        // number.
        assertEquals(113, count);
    }
}
