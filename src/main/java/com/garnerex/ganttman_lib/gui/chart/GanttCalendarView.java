/*
 * Draws the two-row date header above a Gantt or resource chart and turns dates into horizontal
 * pixel positions for that chart. firstDate, offset (how far the first cell is scrolled past the
 * left edge) and downCellWidthX (the cell width) define what is shown. moveHorizontally, zoom and
 * the setters change these values, and onDraw renders from them. Each draw rebuilds
 * dateStartPositionX and nonWorkingDays, so getDatePositionX, getNonWorkingDays and lastDate
 * reflect the most recent onDraw. In DAY mode a cell is one day with week start dates above it,
 * and in MONTH mode a cell is one month with years above it.
 */
package com.garnerex.ganttman_lib.gui.chart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartActivity;
import com.garnerex.ganttman_lib.gui.chart.resource.ResourceChartActivity;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.calendar.MyCalendar;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

public class GanttCalendarView extends View{
    /**
     * Day shifts used by setDateVisible: in MONTH mode the target date lands about half an average
     * month (15 days) after the left edge, and in DAY mode five days after it.
     */
    public static final int MONTH_MOVE = -(30 / 2);
    public static final int DAY_MOVE = -5;
    private static final int TEXT_PADDING = 5;
    /**
     * Widest allowed day cell in pixels; zoom clamps DAY mode to it.
     */
    static final float MAX_FOR_WEEKS = 50f;
    /**
     * A month cell is treated as 30 day cells when zoom switches modes and when getDayWidth
     * converts a month cell to a per-day width.
     */
    static final int 	AVARAGE_DAYS_IN_MONTH = 30;
    //------------------------------------------------
    static float MIN_FOR_ONE_LETTER = 23f;
    /**
     * This limit and MIN_FOR_ONE_LETTER above are static, but init overwrites both from each new
     * instance's text size, so all views share the values measured by the last one constructed.
     */
    static float MIN_FOR_MONTH = 40f;
    private enum CalendarMode{DAY,MONTH}
    /**
     * Starts as DAY in init, and only zoom changes it.
     */
    private CalendarMode mode;
    private Activity activity;

    //------------------------------------------------
    float offset;
    /**
     * Date of the leftmost cell, which begins offset pixels left of the view edge (offset is
     * declared just above); in MONTH mode only its month and year decide the first cell.
     */
    Calendar firstDate;
    /**
     * After a DAY draw this is the last drawn day; after a MONTH draw it is the first day of the
     * month after the last drawn one; it is null until the first draw.
     */
    Calendar lastDate;
    String date;

    Paint pText = new Paint();
    Paint pBorder = new Paint();
    private float cellMiddleX;
    private float verticalHalfY;
    private float verticalSeparatorX;
    /**
     * Keys are getTimeInMillis of each drawn cell's start date and values are its left x, so
     * lookups only match dates with the same time of day as firstDate.
     */
    LinkedHashMap<Long, Float> dateStartPositionX;
    private boolean isSundayFirst;
    SimpleDateFormat dateFormat;
    /**
     * Pixel width of one lower-row cell: a day in DAY mode, a month in MONTH mode.
     */
    float downCellWidthX = 30f;

    /**
     * onDraw indexes oneLetterDays by DAY_OF_WEEK - 1, so the array must start with Sunday.
     */
    String[] oneLetterDays;
    String[] fullMonths;
    String[] shortMonths;
    private final Context context;
    /**
     * Left x of each non-working day cell from the last DAY draw.
     */
    private ArrayList<Float> nonWorkingDays = new ArrayList<>();

    public GanttCalendarView(Context context) {
        super(context);
        this.context = context;
        init();
    }
    public GanttCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    @SuppressLint("SimpleDateFormat")
    private void init() {
        setBackgroundColor(getResources().getColor(R.color.list_header));

        oneLetterDays = context.getResources().getStringArray(R.array.oneLetterDays);
        fullMonths = context.getResources().getStringArray(R.array.nameOfMonths);
        shortMonths = context.getResources().getStringArray(R.array.nameOfMonthsShort);

        pText.setColor(Color.BLACK);
        pText.setAntiAlias(true);
        pText.setStyle(Paint.Style.FILL);
        pText.setTextSize(getResources().getDimensionPixelSize(R.dimen.calendar_text_size));
        pText.setTextAlign(Paint.Align.CENTER);

        pBorder.setColor(Color.BLACK);
        pBorder.setAntiAlias(true);
        pBorder.setStrokeWidth(1f);

        // onDraw recomputes this on every draw, because the view may not be laid out yet at this
        // point; integer division drops the half pixel on odd heights.
        verticalHalfY = getHeight()/2;

        // Smallest month cell that fits the two-digit numeric label: drawMonth needs text width
        // plus two paddings to be strictly less than the cell width, hence the extra pixel.
        MIN_FOR_MONTH = pText.measureText("12") + TEXT_PADDING*2 + 1f;
        // Smallest day cell that fits a one-letter day name plus padding; below it zoom switches
        // to MONTH mode.
        MIN_FOR_ONE_LETTER = pText.measureText("W") + TEXT_PADDING + 1f;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The pattern comes from the user's preference, with MM/dd/yy as the default, and formats
        // the week start labels in DAY mode.
        dateFormat = new SimpleDateFormat(prefs.getString("dateFormat", "MM/dd/yy"));
        // Any stored value other than "su" makes weeks start on Monday.
        isSundayFirst = prefs.getString("firstDayOfWeek", "su").equals("su");

        dateStartPositionX = new LinkedHashMap<Long, Float>();

        // setActivity later replaces this start with one derived from the project.
        firstDate = MyCalendarAbstract.getMidnightCalendar();
        offset = 0;
        mode = CalendarMode.DAY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both caches are rebuilt on every draw so that positions from an earlier scroll or zoom
        // are not returned.
        dateStartPositionX.clear();
        nonWorkingDays.clear();
        verticalHalfY = getHeight()/2;
        canvas.drawLine(0, 0, getWidth(), 0, pBorder);
        canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight()-1, pBorder);
        canvas.drawLine(getWidth()-1, getHeight()-1, 0, getHeight()-1, pBorder);
        canvas.drawLine(0, getHeight()-1, 0, 0, pBorder);
        canvas.drawLine(0, verticalHalfY, getWidth()-1, verticalHalfY, pBorder);

        cellMiddleX = downCellWidthX/2f;
        pText.setTextAlign(Paint.Align.LEFT);
        date = dateFormat.format(firstDate.getTime());
        // lastDate serves as a moving date cursor throughout the draw and keeps its final value
        // for getLastDate.
        lastDate = (Calendar) firstDate.clone();
        switch (mode) {
            case DAY:
                // The switch counts the days left until the next week start, puts the first week
                // separator that many cells right and moves lastDate to that date. Example with
                // Sunday first, cell width 30 and offset 10: a Wednesday gives 4 days, so the
                // separator sits at 110. A firstDate that is itself a week start is 7 cells from
                // the next one.
                if(isSundayFirst){
                    switch (firstDate.get(Calendar.DAY_OF_WEEK)) {							//upper line
                        case Calendar.MONDAY:												//Monday
                            verticalSeparatorX = (6*downCellWidthX) - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 6);
                            break;
                        case Calendar.TUESDAY:												//Tuesday
                            verticalSeparatorX = (5*downCellWidthX) - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 5);
                            break;
                        case Calendar.WEDNESDAY:											//Wednesday
                            verticalSeparatorX = (4*downCellWidthX) - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 4);
                            break;
                        case Calendar.THURSDAY:												//Thursday
                            verticalSeparatorX = (3*downCellWidthX) - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 3);
                            break;
                        case Calendar.FRIDAY:												//Friday
                            verticalSeparatorX = (2*downCellWidthX) - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 2);
                            break;
                        case Calendar.SATURDAY:												//Saturday
                            verticalSeparatorX = downCellWidthX - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 1);
                            break;
                        case Calendar.SUNDAY:												//Sunday
                            verticalSeparatorX = (7*downCellWidthX) - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 7);
                            break;
                    }
                }
                else{
                    // Same count with Monday as the week start, so each value is one larger and
                    // Sunday gives 1.
                    switch (firstDate.get(Calendar.DAY_OF_WEEK)) {							//upper line
                        case Calendar.MONDAY:												//Monday
                            verticalSeparatorX = (7*downCellWidthX) - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 7);
                            break;
                        case Calendar.TUESDAY:												//Tuesday
                            verticalSeparatorX = (6*downCellWidthX) - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 6);
                            break;
                        case Calendar.WEDNESDAY:											//Wednesday
                            verticalSeparatorX = (5*downCellWidthX) - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 5);
                            break;
                        case Calendar.THURSDAY:												//Thursday
                            verticalSeparatorX = (4*downCellWidthX) - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 4);
                            break;
                        case Calendar.FRIDAY:												//Friday
                            verticalSeparatorX = (3*downCellWidthX) - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 3);
                            break;
                        case Calendar.SATURDAY:												//Saturday
                            verticalSeparatorX = (2*downCellWidthX) - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 2);
                            break;
                        case Calendar.SUNDAY:												//Sunday
                            verticalSeparatorX = downCellWidthX - offset;
                            lastDate.add(Calendar.DAY_OF_MONTH, 1);
                            break;
                    }
                }
                // The partial first week is labeled with firstDate's own date at the left edge,
                // but only if that label fits before the first separator.
                if(pText.measureText(date) + TEXT_PADDING < verticalSeparatorX) drawTextToUpperCell(canvas, date, 0);
                // Each further week gets a separator and its start date, 7 cells apart, until the
                // right edge.
                while (verticalSeparatorX < getWidth()){
                    canvas.drawLine(verticalSeparatorX, 0, verticalSeparatorX, verticalHalfY, pBorder);
                    date = dateFormat.format(lastDate.getTime());
                    drawTextToUpperCell(canvas, date, verticalSeparatorX);
                    lastDate.add(Calendar.DAY_OF_MONTH, 7);
                    verticalSeparatorX += downCellWidthX*7;
                }
                lastDate = (Calendar)firstDate.clone(); //refresh lastDate
                verticalSeparatorX = -offset;
                pText.setTextAlign(Paint.Align.CENTER);
                // The loop runs one day width past the right edge, so a day partly beyond the edge
                // is still drawn and gets a position in the map.
                while (verticalSeparatorX < (getWidth() + getDayWidth())){
                    canvas.drawLine(verticalSeparatorX, verticalHalfY, verticalSeparatorX, getHeight()-1, pBorder);
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
                    canvas.drawText(oneLetterDays[lastDate.get(Calendar.DAY_OF_WEEK) - 1], verticalSeparatorX + cellMiddleX, getHeight() - TEXT_PADDING, pText);
                    dateStartPositionX.put(lastDate.getTimeInMillis(), verticalSeparatorX);
                    if(getCalendar().isNonWorkingDay(lastDate)){
                        nonWorkingDays.add(verticalSeparatorX);
                    }
                    lastDate.add(Calendar.DAY_OF_MONTH, 1);
                    verticalSeparatorX += downCellWidthX;
                }
                // Undoes the final advance so lastDate is the last day that was drawn.
                lastDate.add(Calendar.DAY_OF_MONTH, -1);
                break;
            case MONTH:
                // Month cells start on the first of firstDate's month, and offset measures how far
                // that cell is scrolled off.
                lastDate = (Calendar)firstDate.clone();
                lastDate.set(Calendar.DAY_OF_MONTH, 1);
                verticalSeparatorX = -offset;
                int actYear = firstDate.get(Calendar.YEAR);

                // The current year is drawn at the left only if its label fits inside months of
                // that same year. Example: year text plus padding of 45 with cells of 40 needs two
                // cells, so a December first cell drops the label.
                float nextYearSeparator = verticalSeparatorX+downCellWidthX;
                float yearAndPadding = pText.measureText(String.valueOf(actYear)) + TEXT_PADDING;
                Calendar nextMonth = (Calendar)lastDate.clone();
                boolean drawYear = true;
                while(yearAndPadding > nextYearSeparator){
                    nextMonth.add(Calendar.MONTH, 1);
                    nextYearSeparator += downCellWidthX;
                    if(nextMonth.get(Calendar.YEAR) != actYear){ //end of year has reached -> there is no space for YEAR
                        drawYear = false;
                        break;
                    }
                }
                if(drawYear) drawTextToUpperCell(canvas, String.valueOf(actYear), 0);

                canvas.drawLine(verticalSeparatorX, 0, verticalSeparatorX, verticalHalfY, pBorder);
                while (verticalSeparatorX < getWidth() + getDayWidth()){
                    canvas.drawLine(verticalSeparatorX, verticalHalfY, verticalSeparatorX, getHeight()-1, pBorder);
                    drawMonth(canvas, lastDate.get(Calendar.MONTH), verticalSeparatorX);
                    dateStartPositionX.put(lastDate.getTimeInMillis(), verticalSeparatorX);
                    lastDate.add(Calendar.MONTH, 1);
                    verticalSeparatorX += downCellWidthX;
                    // Crossing into a new year starts a year label and an upper separator at that
                    // month's left edge.
                    if(lastDate.get(Calendar.YEAR) != actYear){
                        actYear++;
                        drawTextToUpperCell(canvas, String.valueOf(actYear), verticalSeparatorX);
                        canvas.drawLine(verticalSeparatorX, 0, verticalSeparatorX, verticalHalfY, pBorder);
                    }
                }
                // Also records where the month after the last drawn one starts, so
                // getDatePositionX can interpolate inside the last drawn month.
                dateStartPositionX.put(lastDate.getTimeInMillis(), verticalSeparatorX);
                break;
            default: break;
        }
    }

    /**
     * Writes the longest label that fits the cell: the full name, then the short name, then the
     * month number (month is zero based, so January prints 1), then nothing. A cell scrolled
     * partly off the left is measured from x 0, so its label stays on screen and fits the visible
     * width.
     */
    private void drawMonth(Canvas canvas, int month, float verticalSeparatorX) {
        float rightSeparator = verticalSeparatorX + downCellWidthX;
        if (verticalSeparatorX < 0) {
            verticalSeparatorX = 0;
        }
        float verticalAndPadding = verticalSeparatorX + TEXT_PADDING * 2;
        pText.setTextAlign(Paint.Align.LEFT);
        String strMonth = fullMonths[month];
        if (!(pText.measureText(strMonth) + verticalAndPadding < rightSeparator)) {
            strMonth = shortMonths[month];
            if (!(pText.measureText(strMonth) + verticalAndPadding < rightSeparator)) {
                strMonth = String.valueOf(month + 1);
                if (!(pText.measureText(strMonth) + verticalAndPadding < rightSeparator)) {
                    strMonth = "";
                }
            }
        }
        canvas.drawText(strMonth, !(verticalSeparatorX < 0) ? verticalSeparatorX+TEXT_PADDING : 0, getHeight() - TEXT_PADDING, pText);
    }

    /**
     * Text is left aligned only because callers set LEFT on pText first; the baseline sits one
     * padding above the middle line.
     */
    private void drawTextToUpperCell(Canvas canvas, String text, float separatorX){
        canvas.drawText(text, separatorX + TEXT_PADDING, verticalHalfY-TEXT_PADDING, pText);
    }

    /**
     * Places date near, not at, the left edge; offset is kept as it is and no redraw is requested
     * here.
     */
    public void setDateVisible(Calendar date){
        Calendar paddingDate = (Calendar)date.clone();
        if(mode == CalendarMode.DAY) paddingDate.add(Calendar.DAY_OF_YEAR,DAY_MOVE);
        else paddingDate.add(Calendar.DAY_OF_YEAR,MONTH_MOVE);
        setStartDate(paddingDate);
    }

    /**
     * The Calendar is stored without copying, so later scrolling and zooming change the passed
     * object itself; no redraw is requested.
     */
    public void setStartDate(Calendar startDate){
        firstDate = startDate;
    }

    /**
     * In DAY mode the live list is returned, and the next draw clears and refills it; MONTH mode
     * returns a new empty list.
     */
    public ArrayList<Float> getNonWorkingDays(){
        return mode == CalendarMode.DAY ? nonWorkingDays : new ArrayList<Float>();
    }

    /**
     * Scrolls by deltaX pixels, where a negative value moves later dates into view; whole cells go
     * into firstDate and the remainder stays in offset. Example with cell width 30 and offset 10:
     * deltaX -25 gives deltaXOffset -35, one day forward, offset 5; deltaX 25 gives deltaXOffset
     * 15, one day back, offset 15.
     */
    public void moveHorizontally(int deltaX) {
        if(deltaX<0){
            float deltaXOffset = deltaX - offset;
            switch (mode) {
                case DAY:
                    firstDate.add(Calendar.DAY_OF_MONTH, (int)(-deltaXOffset/downCellWidthX));
                    break;
                case MONTH:
                    firstDate.add(Calendar.MONTH, (int)(-deltaXOffset/downCellWidthX));
                    break;
            }
            offset = Math.abs(deltaXOffset) % downCellWidthX;
        }
        else{
            // A rightward move smaller than offset stays inside the current first cell.
            if(offset>deltaX){
                offset-=deltaX;
            }
            else{
                float deltaXOffset = deltaX - offset;
                switch (mode) {
                    case DAY:
                        firstDate.add(Calendar.DAY_OF_MONTH, -(int)(deltaXOffset/downCellWidthX)-1);
                        break;
                    case MONTH:
                        firstDate.add(Calendar.MONTH, -(int)(deltaXOffset/downCellWidthX)-1);
                        break;
                }
                // If deltaXOffset is an exact multiple of the cell width, offset becomes a full
                // cell width, which draws the same as the following cell at offset 0.
                offset = downCellWidthX - deltaXOffset % downCellWidthX;
            }
        }
        invalidate();
    }

    /**
     * Returns the left x of a date from the last draw, or null when it was not drawn or its time
     * of day differs from the map keys. In MONTH mode a date inside a month is placed
     * proportionally between the start of its month and the start of the next month.
     */
    public Float getDatePositionX(Calendar date) {
        Float tryFindDirect;
        switch (mode) {
            case DAY:
                tryFindDirect = dateStartPositionX.get(date.getTimeInMillis());
                break;
            case MONTH:
                tryFindDirect = dateStartPositionX.get(date.getTimeInMillis());
                if(tryFindDirect==null){
                    Calendar clone = (Calendar) date.clone();
                    long dateMS = clone.getTimeInMillis();
                    clone.set(Calendar.DAY_OF_MONTH, 1);
                    Float startPos = dateStartPositionX.get(clone.getTimeInMillis());
                    long startMS = clone.getTimeInMillis();
                    clone.add(Calendar.MONTH, 1);
                    Float endPos = dateStartPositionX.get(clone.getTimeInMillis());
                    long endMS = clone.getTimeInMillis();
                    if(startPos == null || endPos == null) tryFindDirect = null;
                    else{
                        // percentMS equals (date - start) / (end - start), the elapsed share of
                        // the month; halfway through a month whose cell spans x 100 to 140 gives
                        // 120.
                        float percentMS = 1f-((endMS - dateMS) / (1f * (endMS - startMS)));
                        tryFindDirect = (endPos - startPos) * percentMS + startPos;
                    }
                }
                break;
            default:
                tryFindDirect = null;
                break;
        }
        return tryFindDirect;
    }

    /**
     * Pixel width of one day: the cell width in DAY mode, never below 1, or a thirtieth of the
     * month cell in MONTH mode.
     */
    public float getDayWidth() {
        float dayWidth;
        switch (mode) {
            case DAY:
                dayWidth = downCellWidthX < 1f ? 1f : downCellWidthX;
                break;
            case MONTH:
                dayWidth = downCellWidthX / AVARAGE_DAYS_IN_MONTH;
                break;
            default:
                dayWidth = 0f;
                break;
        }
        return dayWidth;
    }

    public Calendar getLastDate() {
        return lastDate;
    }

    public Calendar getFirstDate() {
        return firstDate;
    }

    /**
     * Both ends are exclusive, and lastDate means different things per mode, as noted at its
     * field.
     */
    public boolean isVisible(Calendar date){
        return (date.after(firstDate) && date.before(lastDate));
    }

    /**
     * Scales the cell width, switches modes at the limits and redraws. A DAY cell narrower than a
     * one-letter label switches to MONTH, and a day cell is capped at MAX_FOR_WEEKS. A month cell
     * wider than 30 minimum day cells switches to DAY, and a month cell is kept at least
     * MIN_FOR_MONTH wide.
     */
    public void zoom(float scaleFactor){
        downCellWidthX *= scaleFactor;
        switch (mode) {
            case DAY:
                if(downCellWidthX<MIN_FOR_ONE_LETTER){
                    mode=CalendarMode.MONTH;
                    // The month offset becomes the day of month times the old day width minus the
                    // old offset, or 29 past day 30; width 20, day 10 and offset 5 give 195, and
                    // the cell then becomes 600.
                    offset = (firstDate.get(Calendar.DAY_OF_MONTH) > AVARAGE_DAYS_IN_MONTH) ? AVARAGE_DAYS_IN_MONTH-1 : firstDate.get(Calendar.DAY_OF_MONTH)*downCellWidthX-offset;
                    downCellWidthX*=AVARAGE_DAYS_IN_MONTH;
                }
                else if(downCellWidthX > MAX_FOR_WEEKS) downCellWidthX = MAX_FOR_WEEKS;
                break;
            case MONTH:
                if(downCellWidthX>MIN_FOR_ONE_LETTER*AVARAGE_DAYS_IN_MONTH){
                    mode=CalendarMode.DAY;
                    // The offset into the month is divided by the pixel width of one of its actual
                    // days; a 720 pixel cell for a 30 day month gives 24 per day, so offset 240
                    // lands on day 10.
                    int dayOfMonth = Math.round((offset/(downCellWidthX/firstDate.getActualMaximum(Calendar.DAY_OF_MONTH))));
                    firstDate.set(Calendar.DAY_OF_MONTH, (dayOfMonth<1) ? 1 : dayOfMonth); //day 0 would roll back to the last day of the previous month
                    downCellWidthX=MIN_FOR_ONE_LETTER;
                    offset = 0;
                }
                else if(downCellWidthX<MIN_FOR_MONTH) downCellWidthX=MIN_FOR_MONTH;
                break;
        }
        invalidate();
    }

    /**
     * Reaches the project through the activity, so setActivity must run before any DAY draw.
     */
    private MyCalendar getCalendar() {
        return getProject().getTaskManager().getCalendar();
    }

    /**
     * Stores the hosting activity and moves the start to five days before today, or five days
     * before the root task's start when the root task does not cover today for view.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        firstDate = MyCalendarAbstract.getMidnightCalendar();
        if(!getProject().getTaskManager().getRoot().getTask().containForView(firstDate)) firstDate = (Calendar) getProject().getTaskManager().getRoot().getTask().getStart().clone();
        firstDate.add(Calendar.DAY_OF_MONTH, DAY_MOVE);
    }

    /**
     * Any activity that is not a GanttChartActivity is cast to ResourceChartActivity, so it must
     * be one of these two types.
     */
    private Project getProject() {
        return activity instanceof GanttChartActivity ? ((GanttChartActivity)activity).project : ((ResourceChartActivity)activity).project;
    }
}
