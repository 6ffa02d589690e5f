/*
 * Marks a single calendar day with bold text at 1.4 times normal size. It checks each day the
 * calendar offers against the day it holds, which starts as today and can be changed by setDate.
 */
package com.telterix.CheersApp.models.myaccount.decorator;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Date;

/**
 * 自定义日历选择
 */

public class CalendarDaySelectionDecorator implements DayViewDecorator{
    /**
     * The only day that gets decorated. shouldDecorate reads it and setDate replaces it.
     */
    private CalendarDay selectedDay;

    public CalendarDaySelectionDecorator() {
        this.selectedDay=CalendarDay.today();
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // If no day is held, the null check makes every day fail to match.
        return selectedDay !=null&& day.equals(selectedDay);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.4f));
    }

    public void setDate(Date date){
        selectedDay=CalendarDay.from(date);
    }

}
