/*
 * Opens TestAty and checks that its content frame holds exactly one child view.
 */
package com.telterix.CheersApp.models.test;

import android.view.ViewGroup;

import com.telterix.CheersApp.AppTest;
import com.telterix.CheersApp.models.test.ui.TestAty;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class TestAtyTest extends AppTest {

    @Test
    public void showsItsLayout() {
        TestAty screen = Robolectric.buildActivity(TestAty.class).setup().get();
        assertEquals(1, ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount());
    }
}
