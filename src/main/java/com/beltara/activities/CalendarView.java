/*
 * Draws a month grid of 42 day cells under a month-and-year header, and fills each cell with an
 * hours text, a flag dot and a tap target that opens AttendanceDetails for that day. refresh and
 * loadAttendance bind the grid through CalendarAdapter from hours and flag lists.
 * setAttendanceData binds it through CalendarAttendanceAdapter, which also reads an extra-status
 * list and hands each cell to bindDayHours or bindTodayHours and then to bindDayState. All three
 * per-day lists are indexed by day of month minus one, so the entry for the 5th is at index 4. The
 * grid's dates and the header text come from the calendar field, and the constructor must inflate
 * the layout and find its views before the first binding writes to them.
 */
package com.beltara.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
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
import com.beltara.application.App;
import com.beltara.utils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CalendarView extends LinearLayout {

    private TextView dateDisplay;
    private GridView calendarGrid;
    private LinearLayout headerLayout;
    /**
     * Set once to the moment of construction. Its month and year fix the grid and header, and its
     * time of day carries into every cell date, because the grid is built from a clone of it.
     */
    private Calendar calendar = Calendar.getInstance();

    /**
     * Static and shared by all instances; each construction replaces it in initViews with a
     * non-cancelable dialog tied to that view's context.
     */
    public static ProgressDialog progressDialog;
    /**
     * Written only by setAttendanceData, with the instant held by calendar; loadAttendance leaves
     * it as it was.
     */
    public static Date displayedDate;
    /**
     * Per-day lists indexed by day of month minus one. loadAttendance clears and refills
     * attendanceList and flagList in place, while setAttendanceData replaces all three references
     * with the caller's lists.
     */
    ArrayList<String> attendanceList, flagList, extraList;
    CalendarAttendanceAdapter attendanceAdapter;
    CalendarAdapter calendarAdapter;
    /**
     * Overwritten with each bound cell's day number, so after a pass over the grid it holds the
     * number of whichever cell was bound last.
     */
    private String selectedDay;
    /**
     * Maps Calendar.MONTH, 0 for January to 11 for December, to a slot in monthColors; for example
     * June is month 5, which gives slot 0, and December gives slot 2.
     */
    int[] monthColorIndex = {2, 2, 3, 3, 3, 0, 0, 0, 1, 1, 1, 2};
    /**
     * Color resource ids picked by the slot from monthColorIndex; it must keep four entries, since
     * monthColorIndex holds values from 0 to 3.
     */
    int[] monthColors = {
            R.color.calendar_color,
            R.color.calendar_color,
            R.color.calendar_color,
            R.color.calendar_color,
    };

    /**
     * Used when the view is inflated from XML; all setup is done in init.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Needs the layout inflated first, because findViewById searches only this view's children; a
     * missing id returns null and the setTypeface call below then throws.
     */
    private void initViews() {
        headerLayout = findViewById(R.id.calendar_header);
        dateDisplay = findViewById(R.id.calendar_date_display);
        calendarGrid = findViewById(R.id.calendar_grid);
        // The cast requires the application object to be an App; any other application class
        // throws ClassCastException here.
        dateDisplay.setTypeface(((App) getContext().getApplicationContext()).defaultTypeface);
        dateDisplay.setTextColor(getResources().getColor(R.color.button));
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
    }

    /**
     * Order matters: inflate adds the header and the grid as children, initViews finds them, and
     * refresh then binds data into them.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views directly to this LinearLayout.
        mInflater.inflate(R.layout.control_calender, this);
        applyAttributes(attrs);
        initViews();
        refresh();
    }

    /**
     * recycle has to follow obtainStyledAttributes, and the TypedArray must not be read once it
     * has been recycled.
     */
    private void applyAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CalendarView);
        a.recycle();
    }

    /**
     * Grays the cells that do not match calendar's month and year and hides their hours and flag. A
     * matching cell gets its day number as text.
     */
    private void bindDayState(Date date, ViewHolder holder) {
        // The comparison uses calendar, the displayed month, not today: in a March grid a leading
        // cell for the last day of February differs in month and is grayed.
        Date currentdate = calendar.getTime();
        Calendar mCurrentDate = Calendar.getInstance();

        mCurrentDate.setTime(currentdate);
        Calendar selectedDate1 = Calendar.getInstance();
        selectedDate1.setTime(date);

        // The month and the year are compared, so spill-over cells from the adjacent months do not
        // match.
        if (selectedDate1.get(Calendar.MONTH) == mCurrentDate.get(Calendar.MONTH) &&
                selectedDate1.get(Calendar.YEAR) == mCurrentDate.get(Calendar.YEAR)) {
            selectedDay = String.valueOf(selectedDate1.get(Calendar.DATE));
            holder.dateText.setText(selectedDay);
        } else {
            // Color.LTGRAY also acts as a marker, because bindDayHours, bindTodayHours and the
            // click check in CalendarAttendanceAdapter compare getCurrentTextColor against it.
            holder.dateText.setTextColor(Color.LTGRAY);
            holder.hoursText.setVisibility(GONE);
            holder.flagView.setVisibility(GONE);
        }

        if (!(selectedDate1.get(Calendar.MONTH) == mCurrentDate.get(Calendar.MONTH) &&
                selectedDate1.get(Calendar.YEAR) == mCurrentDate.get(Calendar.YEAR))) {
            holder.dateText.setTextColor(Color.LTGRAY);
            holder.hoursText.setVisibility(GONE);
            holder.flagView.setVisibility(GONE);
        }
    }

    /**
     * Binds the extra-status color, the hours text and the flag dot of one cell, reading each list
     * at the cell's day of month minus one; startDate is the cell's date.
     */
    private void bindDayHours(ArrayList<String> attData, ArrayList<String> flagData, ArrayList<String> extraData,
                              ViewHolder holder, Date startDate, Date endDate) {
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        // Day of month of the cell, from 1 to 31, used as a 1-based index into all three lists.
        int startDay = start.get(Calendar.DATE);

        Calendar mCurrentDate = Calendar.getInstance();

        start.setTime(endDate);

        Calendar startDate1 = Calendar.getInstance();
        Calendar endDate1 = Calendar.getInstance();
        startDate1.set(Calendar.YEAR, start.get(Calendar.YEAR));
        startDate1.set(Calendar.MONTH, start.get(Calendar.MONTH));
        endDate1.set(Calendar.YEAR, mCurrentDate.get(Calendar.YEAR));
        endDate1.set(Calendar.MONTH, mCurrentDate.get(Calendar.MONTH));

        // Gray cells are skipped. In CalendarAttendanceAdapter bindDayState paints the gray only
        // after this method has returned, so at this point the color is the black set just before
        // the call.
        if (holder.dateText.getCurrentTextColor() != Color.LTGRAY) {
            // Check for extra status
            if (startDay <= extraData.size()) {
                if ("true".equals(extraData.get(startDay - 1)) && attData.get(startDay - 1).equals("")) {
                    holder.flagView.setVisibility(GONE);
                    holder.dateText.setTextColor(ContextCompat.getColor(getContext(), R.color.not_started));
                } else {
                    holder.flagView.setVisibility(GONE);
                }
            } else {
                holder.flagView.setVisibility(GONE);
            }
        }

        // A null or empty hours list leaves the hours text and the flag as they were on this view.
        if (attData != null) {
            if (attData.size() > 0) {
                if (startDay <= attData.size()) {
                    // Leading and trailing cells from the neighbouring months also read index startDay -
                    // 1, taking the entry of their own day number. A list shorter than the day
                    // number skips this binding.
                    holder.hoursText.setText(Util.convert2DecimalTime(attData.get(startDay - 1)));

                    // flagData must hold an entry at startDay - 1 whenever the hours list does; a
                    // shorter list throws, and the exception ends in the adapter's catch.
                    if (flagData != null && "true".equals(flagData.get(startDay - 1))) {
                        // Both gradient colors are not_started, so the shader paints a solid oval
                        // in that color whatever the gradient end points are.
                        ShapeDrawable circular = new ShapeDrawable(new OvalShape());
                        circular.getPaint().setShader(
                                new LinearGradient(
                                        holder.flagView.getX(),
                                        holder.flagView.getY(),
                                        holder.flagView.getWidth(),
                                        holder.flagView.getHeight(),
                                        ContextCompat.getColor(getContext(), R.color.not_started),
                                        ContextCompat.getColor(getContext(), R.color.not_started),
                                        Shader.TileMode.REPEAT));
                        // setBackground replaces whatever drawable the recycled view carried
                        // before.
                        holder.flagView.setBackground(circular);
                        holder.flagView.setVisibility(VISIBLE);
                    } else {
                        holder.flagView.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * Same binding as bindDayHours, called for the cell matched as today; endDate is the current
     * instant.
     */
    private void bindTodayHours(ArrayList<String> attData, ArrayList<String> flagData, ArrayList<String> extraData,
                                ViewHolder holder, Date startDate, Date endDate) {
        // bind attendance calendar
        Calendar start = Calendar.getInstance();
        Calendar mCurrentDate = Calendar.getInstance();
        start.setTime(startDate);
        mCurrentDate.setTime(endDate);
        int startDay = start.get(Calendar.DATE);
        Calendar startDate1 = Calendar.getInstance();
        startDate1.set(Calendar.YEAR, start.get(Calendar.YEAR));
        startDate1.set(Calendar.MONTH, start.get(Calendar.MONTH));
        Calendar endDate1 = Calendar.getInstance();
        endDate1.set(Calendar.YEAR, mCurrentDate.get(Calendar.YEAR));
        endDate1.set(Calendar.MONTH, mCurrentDate.get(Calendar.MONTH));

        if (holder.dateText.getCurrentTextColor() != Color.LTGRAY) {
            // Check for extra status
            if (startDay <= extraData.size()) {
                if ("true".equals(extraData.get(startDay - 1)) && attData.get(startDay - 1).equals("")) {
                    holder.flagView.setVisibility(GONE);
                    holder.dateText.setTextColor(ContextCompat.getColor(getContext(), R.color.not_started));
                } else {
                    holder.flagView.setVisibility(GONE);
                }
            } else {
                holder.flagView.setVisibility(GONE);
            }
        }

        // check for working hours
        if (attData != null) {
            // Only emptiness is checked here, so attData must hold at least startDay entries; a
            // shorter list throws from get, and the adapter's catch ends the bind.
            if (attData.size() > 0) {
                if (attData.size() > 0) {
                    holder.hoursText.setText(Util.convert2DecimalTime(attData.get(startDay - 1)));

                    if (flagData != null && "true".equals(flagData.get(startDay - 1))) {
                        ShapeDrawable circular = new ShapeDrawable(new OvalShape());
                        circular.getPaint().setShader(
                                new LinearGradient(
                                        holder.flagView.getX(),
                                        holder.flagView.getY(),
                                        holder.flagView.getWidth(),
                                        holder.flagView.getHeight(),
                                        ContextCompat.getColor(getContext(), R.color.not_started),
                                        ContextCompat.getColor(getContext(), R.color.not_started),
                                        Shader.TileMode.REPEAT));
                        holder.flagView.setBackground(circular);
                        holder.flagView.setVisibility(VISIBLE);
                    } else {
                        holder.flagView.setVisibility(GONE);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the grid with CalendarAttendanceAdapter for the month in calendar. The caller's
     * lists are kept by reference, so later changes to them are seen by later getView calls.
     */
    public void setAttendanceData(ArrayList<String> attendanceList, ArrayList<String> flagList, ArrayList<String> extraList) {
        this.attendanceList = attendanceList;
        this.flagList = flagList;
        this.extraList = extraList;

        try {
            // Empty lists replace the arguments only when all three are null; with a mix, each
            // null argument stays null.
            if (attendanceList == null && flagList == null && extraList == null) {
                this.attendanceList = new ArrayList<>();
                this.flagList = new ArrayList<>();
                this.extraList = new ArrayList<>();
            }

            ArrayList<Date> monthDates = new ArrayList<>();
            Calendar monthCalendar = (Calendar) calendar.clone();
            // Moves to the first of the month and then back to the start of its week. DAY_OF_WEEK
            // runs from 1 (SUNDAY) to 7, so a month that starts on a Wednesday (4) steps back 3
            // days to the Sunday before it.
            monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
            int firstDayOfWeek = monthCalendar.get(Calendar.DAY_OF_WEEK);
            monthCalendar.add(Calendar.DATE, -(firstDayOfWeek - 1));

            // 42 cells make six rows of seven. This covers any month: at most 6 leading days plus
            // 31 days fill 37 cells.
            while (monthDates.size() < 42) {
                monthDates.add(monthCalendar.getTime());
                monthCalendar.add(Calendar.DATE, 1);
            }

            // The adapter holds the same list objects as the fields, so clearing them later
            // empties the adapter's data too.
            attendanceAdapter = new CalendarAttendanceAdapter(getContext(), monthDates, this.attendanceList, this.flagList, this.extraList);
            calendarGrid.setAdapter(attendanceAdapter);
            attendanceAdapter.notifyDataSetChanged();

            // The pattern is applied in the default locale, so the month abbreviation follows the
            // device language.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
            dateDisplay.setText(sdf.format(calendar.getTime()));
            displayedDate = calendar.getTime();
            int month = calendar.get(Calendar.MONTH);
            int colorIndex = monthColorIndex[month];
            int headerColor = monthColors[colorIndex];
            headerLayout.setBackgroundColor(getResources().getColor(headerColor));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebinds the grid with empty hours and flag lists, which clears any stored entries.
     */
    public void refresh() {
        loadAttendance(null, null);
    }

    /**
     * Copies the given lists into the view's own lists and rebinds the grid through
     * CalendarAdapter; this path neither reads nor changes extraList.
     */
    public void loadAttendance(ArrayList<String> attendanceData1, ArrayList<String> flagList) {
        try {
            // Reuses the existing lists when both are present, and replaces both when either one
            // is null. Because setAttendanceData stores the caller's lists by reference, clear
            // here also empties those caller-owned lists.
            if (attendanceList != null && this.flagList != null) {
                attendanceList.clear();
                this.flagList.clear();
            } else {
                attendanceList = new ArrayList<>();
                this.flagList = new ArrayList<>();
            }

            // A null or empty argument leaves its list empty, so the cells show no hours or flags.
            if (attendanceData1 != null && attendanceData1.size() > 0) {
                attendanceList.addAll(attendanceData1);
            }

            if (flagList != null && flagList.size() > 0) {
                this.flagList.addAll(flagList);
            }

            ArrayList<Date> monthDates = new ArrayList<>();
            Calendar monthCalendar = (Calendar) calendar.clone();
            monthCalendar.set(Calendar.DAY_OF_MONTH, 1);
            int firstDayOfWeek = monthCalendar.get(Calendar.DAY_OF_WEEK);
            monthCalendar.add(Calendar.DATE, -(firstDayOfWeek - 1));

            while (monthDates.size() < 42) {
                monthDates.add(monthCalendar.getTime());
                monthCalendar.add(Calendar.DATE, 1);
            }

            calendarAdapter = new CalendarAdapter(getContext(), monthDates, attendanceList, this.flagList);
            calendarGrid.setAdapter(calendarAdapter);
            calendarAdapter.notifyDataSetChanged();

            SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy", Locale.getDefault());
            dateDisplay.setText(sdf.format(calendar.getTime()));

            // Set the header color based on the month
            int month = calendar.get(Calendar.MONTH);
            int colorIndex = monthColorIndex[month];
            int headerColor = monthColors[colorIndex];
            headerLayout.setBackgroundColor(getResources().getColor(headerColor));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Caches the three child views of one day cell and is stored as the view's tag, so recycled
     * cells skip the findViewById lookups. As an inner class it takes the typeface from
     * CalendarView's context.
     */
    class ViewHolder {
        public TextView dateText;
        public TextView hoursText;
        public TextView flagView;

        public ViewHolder(View view) {
            dateText = view.findViewById(R.id.date_calendar);
            hoursText = view.findViewById(R.id.working_hours);
            flagView = view.findViewById(R.id.flagCircle);
            dateText.setTypeface(((App) getContext().getApplicationContext()).defaultTypeface);
        }
    }

    /**
     * Binds each grid date to a day cell on the loadAttendance path. Today's cell is highlighted,
     * cells of the current month get hours and a flag, and cells dated up to now open
     * AttendanceDetails.
     */
    private class CalendarAdapter extends ArrayAdapter<Date> {
        private ArrayList<String> hours, flags;
        private LayoutInflater inflater;

        public CalendarAdapter(Context context, ArrayList<Date> days, ArrayList<String> attendancelist, ArrayList<String> flagList) {
            super(context, R.layout.control_calendar_day, days);
            try {

                this.hours = attendancelist;
                this.flags = flagList;
                this.inflater = LayoutInflater.from(context);
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        }

        @NotNull
        @Override
        public View getView(int position, View view, @NotNull ViewGroup parent) {
            ViewHolder holder = null;
            try {

                Date date = getItem(position);
                Calendar startDate1 = Calendar.getInstance();
                // The cell date keeps calendar's time of day, because the grid was built by
                // stepping a clone of calendar in whole days.
                startDate1.setTime(date);
                int startDay = 0;
                if (date != null) {
                    startDay = startDate1.get(Calendar.DATE);
                }
                // Month matching below uses this instant rather than the calendar field, so a view
                // left open into a new month tests its cells against the new month.
                Date nowdate = new Date();
                Calendar mCurrentDate = Calendar.getInstance();
                mCurrentDate.setTime(nowdate);
                int mCurrentDay = mCurrentDate.get(Calendar.DATE);
                // A recycled view already carries its holder in the tag, so only a fresh view is
                // inflated and tagged.
                if (view != null) {
                    holder = (ViewHolder) view.getTag();
                } else {
                    view = inflater.inflate(R.layout.control_calendar_day, parent, false);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                }

                // Resets the background, typeface and color left over from the cell this view
                // showed before it was recycled.
                view.setBackgroundResource(0);
                holder.dateText.setTypeface(null, Typeface.NORMAL);
                holder.dateText.setTextColor(Color.BLACK);

                // Cells of the current month show hours and flag, and today's cell is highlighted.
                // Cells of other months get green text.
                if (startDate1.get(Calendar.MONTH) == mCurrentDate.get(Calendar.MONTH) && startDate1.get(Calendar.YEAR) == mCurrentDate.get(Calendar.YEAR)) {
                    // Handle current date styling
                    if (startDate1.get(Calendar.DATE) == mCurrentDate.get(Calendar.DATE)) {
                        holder.dateText.setTypeface(((App) getContext().getApplicationContext()).highlightTypeface);
                        holder.dateText.setTextColor(getResources().getColor(R.color.calendar_color));

                        // Check for working hours
                        if (hours != null && hours.size() > 0) {
                            // hours and flags must hold at least startDay entries. A shorter list
                            // throws, and the catch returns the cell as bound up to that point.
                            holder.hoursText.setText(Util.convert2DecimalTime(hours.get(startDay - 1)));

                            if (flags != null && "true".equals(flags.get(startDay - 1))) {
                                ShapeDrawable circular = new ShapeDrawable(new OvalShape());
                                circular.getPaint().setShader(
                                        new LinearGradient(
                                                holder.flagView.getX(),
                                                holder.flagView.getY(),
                                                holder.flagView.getWidth(),
                                                holder.flagView.getHeight(),
                                                ContextCompat.getColor(getContext(), R.color.not_started),
                                                ContextCompat.getColor(getContext(), R.color.not_started),
                                                Shader.TileMode.REPEAT));
                                holder.flagView.setBackground(circular);
                                holder.flagView.setVisibility(VISIBLE);
                            } else {
                                holder.flagView.setVisibility(GONE);
                            }
                        }
                    } else if (hours != null && hours.size() > 0) {
                        holder.hoursText.setText(Util.convert2DecimalTime(hours.get(startDay - 1)));

                        if (flags != null && "true".equals(flags.get(startDay - 1))) {
                            ShapeDrawable circular = new ShapeDrawable(new OvalShape());
                            circular.getPaint().setShader(
                                    new LinearGradient(
                                            holder.flagView.getX(),
                                            holder.flagView.getY(),
                                            holder.flagView.getWidth(),
                                            holder.flagView.getHeight(),
                                            ContextCompat.getColor(getContext(), R.color.not_started),
                                            ContextCompat.getColor(getContext(), R.color.not_started),
                                            Shader.TileMode.REPEAT));
                            holder.flagView.setBackground(circular);
                            holder.flagView.setVisibility(VISIBLE);
                        } else {
                            holder.flagView.setVisibility(GONE);
                        }
                    }
                } else {
                    holder.dateText.setTextColor(Color.GREEN);
                }

                // Cells dated no later than now become clickable; other cells lose any listener
                // left from an earlier bind.
                if (date != null && date.compareTo(nowdate) <= 0) {
                    // Copied into a final local so the lambda can capture it. Cell dates carry the
                    // construction time of day, so today's cell compares as earlier than now and
                    // is clickable, while tomorrow's cell is not.
                    Date finalDate = date;

                    holder.dateText.setOnClickListener(v -> {
                        // on click for attendance details
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        // Locale.ENGLISH keeps the formatted date in ASCII digits whatever the
                        // device locale is. The AttendanceLog static fields are read when the cell
                        // is tapped, not when it is bound.
                        Intent intent = new Intent(getContext(), AttendanceDetails.class);
                        if (finalDate != null) {
                            intent.putExtra("selectedDate", dateFormat.format(finalDate.getTime()));
                        }
                        intent.putExtra("userId", AttendanceLog.userId);
                        intent.putExtra("groupId", AttendanceLog.groupId);
                        intent.putExtra("userName", AttendanceLog.userName);
                        intent.putExtra("userContactNumber", AttendanceLog.userContactNumber);
                        intent.putExtra("delete", "delete");
                        intent.putExtra("comingFrom", AttendanceLog.comingFrom);
                        getContext().startActivity(intent);
                    });
                } else {
                    holder.dateText.setOnClickListener(null);
                }

                // The day number is written last, after all styling, and this happens for every
                // cell, including those of other months.
                selectedDay = String.valueOf(startDate1.get(Calendar.DATE));
                holder.dateText.setText(selectedDay);
            } catch (Exception ex) {
                // On failure the cell stays partly bound and the view is still returned to the
                // grid.
                ex.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Binds cells on the setAttendanceData path. Hours and flags are passed to bindDayHours or
     * bindTodayHours, which also apply the extra-status list, and bindDayState then grays the
     * cells outside the displayed month.
     */
    private class CalendarAttendanceAdapter extends ArrayAdapter<Date> {
        private ArrayList<String> hours;
        private ArrayList<String> flags;
        private ArrayList<String> extras;
        private LayoutInflater inflater;

        public CalendarAttendanceAdapter(Context context, ArrayList<Date> days, ArrayList<String> attendancelist, ArrayList<String> flagList, ArrayList<String> extraList) {
            super(context, R.layout.control_calendar_day, days);
            try {
                this.hours = attendancelist;
                this.flags = flagList;
                this.extras = extraList;
                this.inflater = LayoutInflater.from(context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @NotNull
        @Override
        public View getView(int position, View view, @NotNull ViewGroup parent) {
            ViewHolder holder;
            try {
                Date date = getItem(position);
                Calendar startDate1 = Calendar.getInstance();
                startDate1.setTime(date);
                int startDay = startDate1.get(Calendar.DATE);

                Date nowdate = new Date();
                Calendar mCurrentDate = Calendar.getInstance();
                mCurrentDate.setTime(nowdate);

                if (view != null) {
                    holder = (ViewHolder) view.getTag();
                } else {
                    view = inflater.inflate(R.layout.control_calendar_day, parent, false);
                    holder = new ViewHolder(view);
                    view.setTag(holder);
                }

                view.setBackgroundResource(0);
                holder.dateText.setTypeface(null, Typeface.NORMAL);
                holder.dateText.setTextColor(Color.BLACK);

                // Matches on day of month and year but not on month. On the 1st, for example, a
                // trailing cell for the 1st of next month also takes this branch, and bindDayState
                // later grays it and hides its hours and flag.
                if (startDay == mCurrentDate.get(Calendar.DATE) && startDate1.get(Calendar.YEAR) == mCurrentDate.get(Calendar.YEAR)) {
                    if (startDay == mCurrentDate.get(Calendar.DATE)) {
                        holder.dateText.setTypeface(((App) getContext().getApplicationContext()).highlightTypeface);
                        holder.dateText.setTextColor(getResources().getColor(R.color.calendar_color));

                        if (hours != null && hours.size() > 0) {
                            holder.hoursText.setText(Util.convert2DecimalTime(hours.get(startDay - 1)));

                            if (flags != null && "true".equals(flags.get(startDay - 1))) {
                                ShapeDrawable circular = new ShapeDrawable(new OvalShape());
                                circular.getPaint().setShader(
                                        new LinearGradient(
                                                holder.flagView.getX(),
                                                holder.flagView.getY(),
                                                holder.flagView.getWidth(),
                                                holder.flagView.getHeight(),
                                                ContextCompat.getColor(getContext(), R.color.not_started),
                                                ContextCompat.getColor(getContext(), R.color.not_started),
                                                Shader.TileMode.REPEAT));
                                holder.flagView.setBackground(circular);
                                holder.flagView.setVisibility(VISIBLE);
                            } else {
                                holder.flagView.setVisibility(GONE);
                            }

                            if (date != null) {
                                // bindTodayHours repeats the extra-status check and writes the
                                // same hours and flag again, this time with the current instant as
                                // its end date.
                                bindTodayHours(hours, flags, extras, holder, date, nowdate);
                            }
                        }
                    } else if (hours != null && hours.size() > 0) {
                        holder.hoursText.setText(Util.convert2DecimalTime(hours.get(startDay - 1)));

                        if (flags != null && "true".equals(flags.get(startDay - 1))) {
                            ShapeDrawable circular = new ShapeDrawable(new OvalShape());
                            circular.getPaint().setShader(
                                    new LinearGradient(
                                            holder.flagView.getX(),
                                            holder.flagView.getY(),
                                            holder.flagView.getWidth(),
                                            holder.flagView.getHeight(),
                                            ContextCompat.getColor(getContext(), R.color.not_started),
                                            ContextCompat.getColor(getContext(), R.color.not_started),
                                            Shader.TileMode.REPEAT));
                            holder.flagView.setBackground(circular);
                            holder.flagView.setVisibility(VISIBLE);
                        } else {
                            holder.flagView.setVisibility(GONE);
                        }

                        if (date != null) {
                            bindTodayHours(hours, flags, extras, holder, date, nowdate);
                        }
                    }
                } else {
                    // Cells not matched as today get plain black text and go through bindDayHours,
                    // which checks startDay against the hours list's size.
                    holder.dateText.setTextColor(getResources().getColor(R.color.black));
                    bindDayHours(hours, flags, extras, holder, date, nowdate);
                }

                // Runs after the hours binding so that the gray it sets on out-of-month cells
                // overrides the colors set above and hides their hours and flag. requireNonNull
                // sends a null item into the catch.
                bindDayState(Objects.requireNonNull(getItem(position)), holder);

                // The gray test depends on bindDayState having run just above. Gray cells and
                // cells dated later than now get no new listener here.
                if (date != null && date.compareTo(nowdate) <= 0 && holder.dateText.getCurrentTextColor() != Color.LTGRAY) {
                    Date finalDate1 = date;

                    holder.dateText.setOnClickListener(v -> {
                        // on click for attendance details
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        Intent intent = new Intent(getContext(), AttendanceDetails.class);
                        intent.putExtra("selectedDate", dateFormat.format(finalDate1.getTime()));
                        intent.putExtra("userId", AttendanceLog.userId);
                        intent.putExtra("groupId", AttendanceLog.groupId);
                        intent.putExtra("userName", AttendanceLog.userName);
                        intent.putExtra("userContactNumber", AttendanceLog.userContactNumber);
                        intent.putExtra("delete", "delete");
                        intent.putExtra("comingFrom", AttendanceLog.comingFrom);
                        getContext().startActivity(intent);
                    });
                }
            } catch (Exception ex) {
                // Errors are printed and the partly bound view is still returned.
                ex.printStackTrace();
            }
            return view;
        }
    }
}
