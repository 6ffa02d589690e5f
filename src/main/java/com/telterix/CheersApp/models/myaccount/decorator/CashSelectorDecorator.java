/*
 * Gives every day of a calendar view the same selection background. The drawable is loaded from a
 * resource once, when the decorator is built, and reused for each day.
 */
package com.telterix.CheersApp.models.myaccount.decorator;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.telterix.CheersApp.R;

public class CashSelectorDecorator implements DayViewDecorator {
    private final Drawable selectorDrawable;

    public CashSelectorDecorator(Activity context){
        selectorDrawable=context.getResources().getDrawable(R.drawable.my_cash_selector);
    }

    /**
     * Returning true for every day applies the drawable to the whole calendar.
     */
    @Override
    public boolean shouldDecorate(CalendarDay day) {
        //是否装饰
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(selectorDrawable);
    }
}
