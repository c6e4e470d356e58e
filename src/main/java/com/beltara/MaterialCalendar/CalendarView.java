package com.beltara.MaterialCalendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beltara.R;
import com.beltara.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Month grid for the attendance calendar. Each day of the shown month carries its hours, a flag
 * mark and a leave mark from the per-day lists given to setAttendanceDetails (index day - 1).
 * The arrows page through months only while swiping is enabled.
 */
public class CalendarView extends LinearLayout {

    public interface OnDayClickListener {
        void onDayClick(EventDay eventDay);
    }

    /** The day that was tapped. */
    public static class EventDay {
        private final Calendar calendar;

        public EventDay(Calendar calendar) {
            this.calendar = calendar;
        }

        public Calendar getCalendar() {
            return calendar;
        }
    }

    private final Calendar currentPage = Calendar.getInstance();
    private ArrayList<String> hours = new ArrayList<>(), flags = new ArrayList<>(), leaves = new ArrayList<>();
    private OnDayClickListener onDayClickListener;
    private final TextView titleView;
    private final View previousButton, nextButton;
    private final GridView grid;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.material_calendar_view, this);
        titleView = findViewById(R.id.mc_title);
        previousButton = findViewById(R.id.mc_previous);
        nextButton = findViewById(R.id.mc_next);
        grid = findViewById(R.id.mc_grid);
        currentPage.set(Calendar.DAY_OF_MONTH, 1);
        previousButton.setOnClickListener(v -> changeMonth(-1));
        nextButton.setOnClickListener(v -> changeMonth(1));
        refresh();
    }

    private void changeMonth(int months) {
        currentPage.add(Calendar.MONTH, months);
        hours = new ArrayList<>();
        flags = new ArrayList<>();
        leaves = new ArrayList<>();
        refresh();
    }

    /** The first day of the month on show. */
    public Calendar getCurrentPageDate() {
        return (Calendar) currentPage.clone();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        previousButton.setVisibility(swipeEnabled ? VISIBLE : INVISIBLE);
        nextButton.setVisibility(swipeEnabled ? VISIBLE : INVISIBLE);
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    /** Per-day lists for the shown month: hours text, "true" for a flagged day, "true" for a leave. */
    public void setAttendanceDetails(ArrayList<String> hours, ArrayList<String> flags, ArrayList<String> leaves) {
        this.hours = hours;
        this.flags = flags;
        this.leaves = leaves;
        refresh();
    }

    private static String at(ArrayList<String> list, int index) {
        return list != null && index < list.size() ? list.get(index) : "";
    }

    private void refresh() {
        titleView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentPage.getTime()));
        // Six Sunday-first rows, starting on the Sunday on or before the 1st.
        ArrayList<Calendar> days = new ArrayList<>();
        Calendar day = getCurrentPageDate();
        day.add(Calendar.DATE, -(day.get(Calendar.DAY_OF_WEEK) - 1));
        while (days.size() < 42) {
            days.add((Calendar) day.clone());
            day.add(Calendar.DATE, 1);
        }
        grid.setAdapter(new ArrayAdapter<Calendar>(getContext(), R.layout.control_calendar_day, days) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.control_calendar_day, parent, false);
                Calendar cell = getItem(position);
                TextView dateText = view.findViewById(R.id.date_calendar);
                TextView hoursText = view.findViewById(R.id.working_hours);
                TextView flagView = view.findViewById(R.id.flagCircle);
                int dayOfMonth = cell.get(Calendar.DAY_OF_MONTH);
                dateText.setText(String.valueOf(dayOfMonth));
                boolean inMonth = cell.get(Calendar.MONTH) == currentPage.get(Calendar.MONTH);
                view.setBackgroundResource(0);
                hoursText.setText("");
                flagView.setVisibility(GONE);
                view.setOnClickListener(null);
                if (!inMonth) {
                    dateText.setTextColor(Color.LTGRAY);
                    return view;
                }
                dateText.setTextColor(Color.BLACK);
                String hoursValue = at(hours, dayOfMonth - 1);
                if (hoursValue != null && !hoursValue.isEmpty()) hoursText.setText(Util.convert2DecimalTime(hoursValue));
                if ("true".equals(at(flags, dayOfMonth - 1))) flagView.setVisibility(VISIBLE);
                if ("true".equals(at(leaves, dayOfMonth - 1))) {
                    dateText.setTextColor(ContextCompat.getColor(getContext(), R.color.not_started));
                    hoursText.setText(R.string.leave);
                }
                view.setOnClickListener(v -> {
                    if (onDayClickListener != null) onDayClickListener.onDayClick(new EventDay(cell));
                });
                return view;
            }
        });
    }
}
