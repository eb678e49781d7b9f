/*
 * Draws a Gantt chart as a View and turns its touches into scrolling, zooming and per-row actions.
 * Each row's vertical position comes from the attached TaskListView and each date's horizontal
 * position from the GanttCalendarView, so the chart follows both views. onDraw paints the
 * background layers, then stores a TaskPosition for every list row in taskPosition, and
 * drawDependence reads those positions to route its arrows. The list, the calendar and the
 * activity must be set through their setters before the first draw or touch, because onDraw and
 * the touch listener use them directly.
 */
package com.garnerex.ganttman_lib.gui.chart.gantt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.chart.GanttCalendarView;
import com.garnerex.ganttman_lib.project.Project;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.task.Task;
import com.garnerex.ganttman_lib.project.task.TaskManager;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence;
import com.garnerex.ganttman_lib.project.task.dependence.Dependence.LineStyle;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class GanttChartView extends View {
	/**
	 * Touch state: DRAG starts on finger down, becomes MOVE once scrolling begins, and ZOOM is set
	 * by ScaleListener; any state other than DRAG suppresses the tap and long-press actions.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int MOVE = 3;

	private final Context context;

	/**
	 * Static, yet assigned from dp in init, so every new instance overwrites the value that all
	 * instances share.
	 */
	private static float ARROW_SIZE;
	private static float STRAIGHT_DEPENDENCE_INDENT;
	private static final float DEPENDENCE_INDENT = 20;
	
	/**
	 * Starts at 8 but init replaces it with 7dp in pixels, and other classes read this public
	 * value.
	 */
	public static float MILESTONE_SIZE = 8;
	public static final float COMPLETE_INDENT = 10f;

	/**
	 * Used as an x or y past the view's edges, so bars and dependency lines for off-screen ends
	 * run out of sight instead of stopping at the border.
	 */
	private static final float INVISIBLE = 50f;

	public static final long DAY_MILLIS = 1000*60*60*24;

	// data
	InfinitArrayList allocatedTaskPosition;
	/**
	 * Maps task ID to that task's geometry for the current frame; onDraw clears and refills it
	 * before drawDependence reads it.
	 */
	HashMap<Integer,TaskPosition> taskPosition;
	private float rowHeight;

	// kontroly
	private GanttCalendarView calendarView;
	private TaskListView taskList;

	// support
	private GanttChartActivity activity;
	private View firstTaskItemView;
	/**
	 * mode, last and timeStamp carry one gesture across events: last is the point of the last
	 * scroll, and timeStamp the moment of finger down, checked against the long-press timeout.
	 */
	private int mode = NONE;
	private PointF last = new PointF();
	private long timeStamp;
	private ScaleGestureDetector mScaleDetector;

	SharedPreferences pref;
	
	// paints
	Paint pVerticalSeparator = new Paint();
	/**
	 * pTask's color is replaced with each task's color before it is drawn, so it holds only the
	 * most recent task's color.
	 */
	Paint pTask = new Paint();
	Paint pTaskBorder = new Paint();
	Paint pToday = new Paint();
	Paint pDependence = new Paint();
	Paint pGroup = new Paint();
	Paint pBlackBorder = new Paint();
	Paint pNonWork = new Paint();
	Paint pSelectLine = new Paint();
	DashPathEffect dashPath;

	Path path = new Path();
	Path arrowPath = new Path();

	/**
	 * Vertical offsets counted upward from a row's bottom edge and subtracted from it. With a 48
	 * px row and 5 px padding, a bar spans bottom-43 to bottom-5 and the 3 px completion stripe
	 * spans bottom-27 to bottom-21.
	 */
	private float BOTTOM_TASK_EDGE;
	private float COMPLETE_HEIGHT;
	private float TOP_TASK_EDGE;
	private float GRAPH_PADDING;
	private float MIDDLE_TASK;
	private float TOP_COMPLETE;
	private float BOTTOM_COMPLETE;
	private static final float TASK_BORDER = 1;

	public GanttChartView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public GanttChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Sets up paints and dp-based sizes, then installs a touch listener that passes each event to
	 * the scale detector before its own gesture handling.
	 */
	@SuppressLint("UseSparseArrays")
	private void init() {
		super.setClickable(true);
		taskPosition = new HashMap<Integer, GanttChartView.TaskPosition>();

		pVerticalSeparator.setColor(context.getResources().getColor(R.color.list_divider));
		pTask.setColor(Color.RED);
		pTask.setStyle(Style.FILL_AND_STROKE);
		pTaskBorder.setColor(Color.BLACK);
		pBlackBorder.setStyle(Style.STROKE);
		pBlackBorder.setStrokeWidth(TASK_BORDER);
		pToday.setColor(Color.RED);
		pToday.setAlpha(100);
		pDependence.setColor(Color.BLACK);
		pDependence.setStrokeWidth(TASK_BORDER);
		pDependence.setStyle(Style.STROKE);
		pGroup.setColor(Color.BLACK);
		pGroup.setAlpha(180);
		pGroup.setStyle(Style.FILL_AND_STROKE);
		pGroup.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
		pNonWork.setColor(Color.GRAY);
		pNonWork.setAlpha(50);
		pNonWork.setStyle(Style.FILL_AND_STROKE);

		rowHeight = getResources().getDimensionPixelSize(R.dimen.task_row_height);
		ARROW_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		// Keeps the vertical leg of a straight dependence arrow at least the arrow's half-width
		// inside the target bar's end.
		STRAIGHT_DEPENDENCE_INDENT = ARROW_SIZE+2;
		MILESTONE_SIZE = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
		GRAPH_PADDING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		BOTTOM_TASK_EDGE = GRAPH_PADDING;
		COMPLETE_HEIGHT = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		MIDDLE_TASK = rowHeight/2f;
		TOP_TASK_EDGE = rowHeight - GRAPH_PADDING;
		TOP_COMPLETE = MIDDLE_TASK + COMPLETE_HEIGHT; 
		BOTTOM_COMPLETE = MIDDLE_TASK - COMPLETE_HEIGHT;

		// Dash pattern of 7dp drawn and 3dp gap, applied only to RUBBER dependence lines.
		dashPath = new DashPathEffect(new float[]{
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics()),
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics())}, 0);

		pref = PreferenceManager.getDefaultSharedPreferences(context);

		// Supplies the TaskPosition object for a row index via myGet; onDraw overwrites its values
		// with setValues on every frame.
		allocatedTaskPosition = new InfinitArrayList(this);
		
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		this.setOnTouchListener(new OnTouchListener() {
			private final float SCROLL_THRESHOLD = 5;

			public boolean onTouch(View v, MotionEvent ev) {

				// Fed every event first, so a pinch gets the whole stream; its onScaleBegin sets
				// ZOOM, which blocks the scroll and tap branches below.
				mScaleDetector.onTouchEvent( ev);

				PointF curr = new PointF(ev.getX(), ev.getY());

				switch (ev.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					last.set(curr);
					timeStamp = System.currentTimeMillis();
					mode=DRAG;
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Counts as a tap or long press only if the gesture never scrolled or zoomed
					// and was not cancelled. The row is found from the y of the release point, and
					// the "actionCLick" preference chooses between expand/close and action mode.
					if (mode == DRAG && ev.getActionMasked() != MotionEvent.ACTION_CANCEL) {
						if (System.currentTimeMillis() - timeStamp > ViewConfiguration.getLongPressTimeout()) {
							longPress(curr);
						} else {
							switch (pref.getInt("actionCLick", ControlAppearanceDialogFragment.CONTROL_EXPAND_CLOSE)) {
							case ControlAppearanceDialogFragment.CONTROL_EXPAND_CLOSE:
								activity.onClickForExpandClose(taskList.getItemPosition(curr.y));
								break;
							case ControlAppearanceDialogFragment.CONTROL_ACTION_BAR:
								activity.onClickForActionMode(taskList.getItemPosition(curr.y));
								break;
							}
						}
						taskList.performClick();
					}
					mode = NONE;
					break;
					
				case MotionEvent.ACTION_MOVE:
					// deltaX and deltaY are signed, while tresX and tresY come out as the absolute
					// distance in both ternary branches. For example, last.x 100 and curr.x 103.4
					// give deltaX 3 and tresX 3, below the threshold of 5, so nothing scrolls.
					// Because last is updated only after a scroll, small moves add up until one
					// passes 5 px.
					int deltaX = Math.round(curr.x - last.x);
					int deltaY = Math.round(curr.y - last.y);
					int tresX = Math.abs(Math.round(curr.x > last.x ? deltaX : last.x - curr.x));
					int tresY = Math.abs(Math.round(curr.y > last.y ? deltaY : last.y - curr.y));

					if (    (mode == MOVE || mode == DRAG) && (
							tresX > SCROLL_THRESHOLD || tresY > SCROLL_THRESHOLD
							) )
					{
						calendarView.moveHorizontally(deltaX);
						// The list is scrolled by the negated vertical delta with zero duration,
						// so its rows follow the finger.
						taskList.smoothScrollBy(-deltaY, 0);
						last.set(curr.x, curr.y);
						mode= MOVE;
					}

					// A press held past the timeout without crossing the scroll threshold fires
					// while the finger is still down; mode goes to NONE so the later release does
					// not fire it again.
					if (mode == DRAG && (System.currentTimeMillis() - timeStamp > ViewConfiguration.getLongPressTimeout())) {
						longPress(curr);
						mode = NONE;
					}
					break;

				// Lifting one finger of a pinch ends the gesture, so the fingers left down cannot
				// produce a tap.
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
				}

				// Redraws after every event and consumes it, so the chart stays in step with the
				// calendar and list it just moved.
				invalidate();
				return true; // indicate event was handled
			}
		});
	}

	/**
	 * Acts on the row under the touch point, chosen by the "actionLongCLick" preference, which
	 * defaults to action mode rather than expand/close.
	 */
	private void longPress(PointF curr) {
		int position = taskList.getItemPosition(curr.y);
		switch (pref.getInt("actionLongCLick", ControlAppearanceDialogFragment.CONTROL_ACTION_BAR)) {
		case ControlAppearanceDialogFragment.CONTROL_EXPAND_CLOSE:
			activity.onClickForExpandClose(position);
			break;
		case ControlAppearanceDialogFragment.CONTROL_ACTION_BAR:
			activity.onClickForActionMode(position);
			break;
		}
	}

	/**
	 * Layers are painted in order: non-working-day stripes, highlighted rows, task shapes,
	 * dependencies, then the today band on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		final int firstVisiblePosition = taskList.getFirstVisiblePosition();

		// Stays false until the loop reaches the first visible row; after that, each row moves the
		// running y down by one row.
		boolean visible = false;
		// renderovanie nonworkday pruhov
		for (float dayX : calendarView.getNonWorkingDays())
			canvas.drawRect(dayX, 0, dayX + 
					calendarView.getDayWidth(),	this.getHeight(),
					pNonWork);

		// The highlight color comes from setActivity, so it is only right once the activity has
		// been set.
		List<Float> topHighlighted = taskList.getHighlitedItemTopPos();
		if (topHighlighted != null)
			for (float actTopPos : topHighlighted) {
				canvas.drawRect(0f, actTopPos,
						this.getWidth(),
						actTopPos + rowHeight,
						pSelectLine);
			}

		// render Tasks & calculate Dependence positions
		firstTaskItemView = taskList.getChildAt(0);
		// Nothing task-related is drawn while the list has no child views, because the first
		// child's top anchors every row's y.
		if (firstTaskItemView != null) {
			// Rows above the first visible one keep y at -INVISIBLE. From the first visible row
			// on, y is that row's bottom: rowHeight plus the child's top, then plus rowHeight+1
			// per row. A 48 px row with its first child at top -10 gives 38, 87, 136.
			float actualSeparatorY = -INVISIBLE;

			taskPosition.clear();

			// Covers every adapter row, including those off screen, so a dependency on a task that
			// is out of view still has both ends.
			for (int position = 0; position < taskList.getAdapter().getCount(); position++) {
				Task actTask = ((TaskManager.TaskLevel) taskList.getItemAtPosition(position)).getTask();
				
				if (visible) actualSeparatorY += rowHeight + 1;
				if (position == firstVisiblePosition) {
					actualSeparatorY = rowHeight + firstTaskItemView.getTop() ;
					visible = true;
				}

				Float startPositionX = calendarView.getDatePositionX(actTask.getStart());
				if (startPositionX != null) { // nakresli cely
					// Start date in view: the bar begins at its x and ends one day width after the
					// end date's x, since the end day is inclusive. If the end is out of view, the
					// bar runs past the right edge.
					TaskPosition actTaskPostion = allocatedTaskPosition.myGet(position).setValues(
							startPositionX,
							(calendarView.getDatePositionX(actTask.getEnd()) == null) ? getWidth()+INVISIBLE : 
								calendarView.getDatePositionX(actTask.getEnd()) + calendarView.getDayWidth(),
								actualSeparatorY, actTask);
					actTaskPostion.draw(canvas);
					taskPosition.put(actTask.getID(),actTaskPostion); 
				}
				else { 
					Float endPosition = calendarView.getDatePositionX(actTask.getEnd()); 
					if (endPosition != null) { // nakresli zacitok
						// Only the end is in view, so the left end falls back to -INVISIBLE when
						// no x is found for the start.
						TaskPosition actTaskPostion = allocatedTaskPosition.myGet(position).setValues(
								calendarView.getDatePositionX(actTask.getStart()) == null ? -INVISIBLE : calendarView.getDatePositionX(actTask.getStart()),
										endPosition + calendarView.getDayWidth(),
										actualSeparatorY, actTask);
						actTaskPostion.draw(canvas);
						taskPosition.put(actTask.getID(),actTaskPostion); 
					}
					else { 
						// Neither end is in view; if containForView accepts the calendar's last
						// date, the bar is drawn across the whole width.
						if (actTask.containForView(calendarView.getLastDate())) { // nakresli bez zaciatku a konca
							TaskPosition actTaskPostion = allocatedTaskPosition.myGet(position).setValues(
									-INVISIBLE,
									getWidth()+INVISIBLE,
									actualSeparatorY, actTask);
							actTaskPostion.draw(canvas);
							taskPosition.put(actTask.getID(),actTaskPostion); 
						}
						else { // nakresli nevideno
							// Fully out of view: both ends sit on the side given by the start
							// date, and the position is stored but not drawn, so arrows still
							// point toward it.
							endPosition = actTask.getStart().before(calendarView.getFirstDate())? -INVISIBLE : getWidth()+INVISIBLE;
							TaskPosition actTaskPostion = allocatedTaskPosition.myGet(position).setValues(
									endPosition,
									endPosition,
									actualSeparatorY, actTask);
							taskPosition.put(actTask.getID(),actTaskPostion); 
						}
					}
				}
			}

			// Each dependency is drawn from its dependee's side; drawDependence skips any whose
			// tasks have no stored position.
			for (TaskPosition tmpTaskPosition : taskPosition.values()) {
				Task actTask = tmpTaskPosition.task;
				for (Dependence actDependence : getProject().getTaskManager().getDependenceManager().getDependenciesAsDependee(actTask.getID())) {
					if (actDependence != null)
						drawDependence(canvas, actDependence);
				}
			}
		}
		// rendertodayline
		Float todayXStart = calendarView.getDatePositionX(MyCalendarAbstract.getMidnightCalendar());
		if (todayXStart != null) 
			canvas.drawRect(
					todayXStart,
					0,
					todayXStart + calendarView.getDayWidth(),
					this.getHeight(),
					pToday);
	}
	
	private enum Orientation {
		DOWN, UP, LEFT, RIGHT
	};

	/**
	 * Routes an orthogonal line from the dependee (src) to the depender (dst) through each row's
	 * middle, bottom - MIDDLE_TASK, and ends it with an arrow. It shares path with TaskPosition,
	 * which is safe only because onDraw finishes all task shapes first.
	 */
	private void drawDependence(Canvas canvas, Dependence dependence) {

		TaskPosition dst = taskPosition.get(dependence.getDepender().getID());
		TaskPosition src = taskPosition.get(dependence.getDependee().getID());

		// vybratie pozicie NEZOBRAZOVANEHO tasku z hashmapy nebude
		// dependence nerenderovat
		if (dst == null || src == null) return;

		path.reset();

		switch (dependence.getType()) {
		case ST_ST:
			path.moveTo(src.left, src.bottom - MIDDLE_TASK);
			// The vertical leg runs DEPENDENCE_INDENT left of whichever start is further left, so
			// it clears both bars. FI_FI mirrors this to the right of the later finish.
			float starX = Math.min(src.left, dst.left) - DEPENDENCE_INDENT;
			path.lineTo(starX, src.bottom - MIDDLE_TASK);
			path.lineTo(starX, dst.bottom - MIDDLE_TASK);
			path.lineTo(dst.left, dst.bottom - MIDDLE_TASK);
			drawArrow(canvas, dst.left, dst.bottom - MIDDLE_TASK, Orientation.RIGHT);
			break;
		case FI_FI:
			path.moveTo(src.right, src.bottom - MIDDLE_TASK);
			float endX = Math.max(src.right, dst.right) + DEPENDENCE_INDENT;
			path.lineTo(endX, src.bottom - MIDDLE_TASK);
			path.lineTo(endX, dst.bottom - MIDDLE_TASK);
			path.lineTo(dst.right, dst.bottom - MIDDLE_TASK);
			drawArrow(canvas, dst.right, dst.bottom - MIDDLE_TASK, Orientation.LEFT);
			break;
		case FI_ST:
			path.moveTo(src.right, src.bottom - MIDDLE_TASK);	
			// The target starts after the source ends, so the line runs straight along the source
			// row to just inside the target's start. It then turns down to the target's top edge
			// when the source row is higher on screen, or up to its bottom edge otherwise.
			if (src.right < dst.left + TASK_BORDER) {
				path.lineTo(dst.left + STRAIGHT_DEPENDENCE_INDENT, src.bottom - MIDDLE_TASK);

				if (src.bottom < dst.bottom) {
					path.lineTo(dst.left + STRAIGHT_DEPENDENCE_INDENT, dst.bottom - TOP_TASK_EDGE);
					drawArrow(canvas, dst.left + STRAIGHT_DEPENDENCE_INDENT, dst.bottom - TOP_TASK_EDGE, Orientation.DOWN);
				}
				else {				
					path.lineTo(dst.left + STRAIGHT_DEPENDENCE_INDENT, dst.bottom - BOTTOM_TASK_EDGE);
					drawArrow(canvas, dst.left + STRAIGHT_DEPENDENCE_INDENT, dst.bottom - BOTTOM_TASK_EDGE, Orientation.UP);			
				}
			}
			else {
				// Overlap case: the line leaves 20 px right of the source's end, drops to the
				// source row's bottom edge, runs back to 20 px before the target's start, then
				// enters it. With src.right 300 and dst.left 250, it goes to 320, then 230, then
				// 250.
				path.lineTo(src.right + DEPENDENCE_INDENT, src.bottom - MIDDLE_TASK);
				path.lineTo(src.right + DEPENDENCE_INDENT, src.bottom);
				path.lineTo(dst.left - DEPENDENCE_INDENT, src.bottom);			
				path.lineTo(dst.left - DEPENDENCE_INDENT, dst.bottom - MIDDLE_TASK);			
				path.lineTo(dst.left, dst.bottom - MIDDLE_TASK);
				drawArrow(canvas, dst.left, dst.bottom - MIDDLE_TASK, Orientation.RIGHT);
			}
			break;
		case ST_FI:
			path.moveTo(src.left, src.bottom - MIDDLE_TASK);
			// Mirror of FI_ST: a straight leg ending inside the target's finish when the source
			// starts after it, or a detour along the source row's bottom edge otherwise.
			if (src.left + TASK_BORDER > dst.right) {
				path.lineTo(dst.right - STRAIGHT_DEPENDENCE_INDENT, src.bottom - MIDDLE_TASK);
				if (src.bottom < dst.bottom) {
					path.lineTo(dst.right - STRAIGHT_DEPENDENCE_INDENT, dst.bottom - TOP_TASK_EDGE);
					drawArrow(canvas, dst.right - STRAIGHT_DEPENDENCE_INDENT, dst.bottom - TOP_TASK_EDGE, Orientation.DOWN);
				}
				else {
					path.lineTo(dst.right - STRAIGHT_DEPENDENCE_INDENT, dst.bottom - BOTTOM_TASK_EDGE);
					drawArrow(canvas, dst.right - STRAIGHT_DEPENDENCE_INDENT, dst.bottom - BOTTOM_TASK_EDGE, Orientation.UP);
				}
			}
			else {
				path.lineTo(src.left - DEPENDENCE_INDENT, src.bottom - MIDDLE_TASK);
				path.lineTo(src.left - DEPENDENCE_INDENT, src.bottom);			
				path.lineTo(dst.right + DEPENDENCE_INDENT, src.bottom);			
				path.lineTo(dst.right + DEPENDENCE_INDENT, dst.bottom - MIDDLE_TASK);			
				path.lineTo(dst.right, dst.bottom - MIDDLE_TASK);
				drawArrow(canvas, dst.right, dst.bottom - MIDDLE_TASK, Orientation.LEFT);
			}
			break;

		default:
			break;
		}

		// drawArrow leaves the paint on FILL_AND_STROKE, so the stroke style is restored before
		// the line itself is drawn.
		pDependence.setStyle(Style.STROKE);
		if (dependence.getLine() == LineStyle.RUBBER) pDependence.setPathEffect(dashPath);
		else pDependence.setPathEffect(null);

		canvas.drawPath(path, pDependence);
	}

	/**
	 * Draws a filled triangle with its tip on (x, y) and its base ARROW_SIZE back against the
	 * pointing direction, ARROW_SIZE to either side.
	 */
	private void drawArrow(Canvas canvas, float x, float y, Orientation orientation) {
		pDependence.setStyle(Style.FILL_AND_STROKE);		
		arrowPath.reset();
		arrowPath.moveTo(x, y);
		switch (orientation) {
		case DOWN:
			arrowPath.lineTo(x - ARROW_SIZE, y - ARROW_SIZE);
			arrowPath.lineTo(x + ARROW_SIZE, y - ARROW_SIZE);
			break;
		case UP:
			arrowPath.lineTo(x - ARROW_SIZE, y + ARROW_SIZE);
			arrowPath.lineTo(x + ARROW_SIZE, y + ARROW_SIZE);
			break;
		case LEFT:
			arrowPath.lineTo(x + ARROW_SIZE, y - ARROW_SIZE);
			arrowPath.lineTo(x + ARROW_SIZE, y + ARROW_SIZE);		
			break;
		case RIGHT:
			arrowPath.lineTo(x - ARROW_SIZE, y - ARROW_SIZE);
			arrowPath.lineTo(x - ARROW_SIZE, y + ARROW_SIZE);
			break;	
		default:
			break;
		}
		arrowPath.close();
		canvas.drawPath(arrowPath, pDependence);

	}

	public void setListView(TaskListView list) {
		this.taskList = list;
	}

	public void setCalendarView(GanttCalendarView calendarView) {
		this.calendarView = calendarView;
	}

	/**
	 * Also sets the color used for highlighted rows.
	 */
	public void setActivity(GanttChartActivity activity) {
		this.activity = activity;
		pSelectLine.setColor(activity.getResources().getColor(R.color.selected_list_item));
	}

	public float getRowHeight() {
		return rowHeight;
	}

	// pomocne triedy

	protected class TaskPosition {
		/**
		 * left and right are x positions; bottom is the y of the row's bottom edge, which every
		 * vertical offset is subtracted from.
		 */
		protected float left;
		protected float right;
		protected float bottom;
		protected Task task;
		private Canvas canvas;

		protected TaskPosition() {}

		protected TaskPosition setValues(float left, float right, float bottom, Task task) {
			this.left = left;
			this.right = right;
			this.bottom = bottom;
			this.task = task;
			return this;
		}

		/**
		 * Keeps the canvas for the helper methods. A milestone wins over children, and a task with
		 * children is drawn as a group bracket.
		 */
		protected void draw(Canvas canvas) {
			this.canvas = canvas;
			if (task.isMilestone()) drawMilestone();
			else if (!task.hasChildren()) drawTask();
			else drawGroup();
		};

		private boolean drawResources() {
			return pref.getBoolean("showResources", false);
		}

		/**
		 * Draws a diamond centered on the start x. left and right are widened to its tips so that
		 * dependency arrows, drawn later, attach to the diamond. The same outline is built twice:
		 * filled with the task color, then stroked in black.
		 */
		private void drawMilestone() {
			pTask.setColor(task.getColor());

			float centerX = left;
			float centerY = bottom - MIDDLE_TASK;
			right = left + MILESTONE_SIZE;
			left = left - MILESTONE_SIZE;

			path.reset();
			path.moveTo(centerX, centerY + MILESTONE_SIZE);
			path.lineTo(centerX - MILESTONE_SIZE, centerY);
			path.lineTo(centerX, centerY - MILESTONE_SIZE);
			path.lineTo(centerX + MILESTONE_SIZE, centerY);	
			path.close();
			canvas.drawPath(path, pTask);

			path.reset();
			path.moveTo(centerX, centerY + MILESTONE_SIZE);
			path.lineTo(centerX - MILESTONE_SIZE, centerY);
			path.lineTo(centerX, centerY - MILESTONE_SIZE);
			path.lineTo(centerX + MILESTONE_SIZE, centerY);	
			path.close();
			canvas.drawPath(path, pBlackBorder);

			if (drawResources()) {
				String resources = task.getResourcesString();
				if (resources != null) {
					canvas.drawText(resources, centerX + MILESTONE_SIZE + COMPLETE_INDENT, centerY,	pGroup);
				}
			}
		}

		/**
		 * Group bracket: a bar from the top edge down to the middle, with points hanging
		 * COMPLETE_INDENT below the middle at both ends. The percent label sits to the right, and
		 * resources, if shown, follow after the label's measured width.
		 */
		private void drawGroup() {
			path.reset();
			path.moveTo(left,	bottom - TOP_TASK_EDGE);
			path.lineTo(right,	bottom - TOP_TASK_EDGE);
			path.lineTo(right,	bottom - MIDDLE_TASK);
			path.lineTo(right,	bottom - MIDDLE_TASK + COMPLETE_INDENT);	
			path.lineTo(right - COMPLETE_INDENT,	bottom - MIDDLE_TASK);	
			path.lineTo(left + COMPLETE_INDENT,	bottom - MIDDLE_TASK);			
			path.lineTo(left,	bottom - MIDDLE_TASK + COMPLETE_INDENT);
			path.close();
			canvas.drawPath(path, pGroup);

			String complete = String.valueOf(task.getComplete()) + "%";
			canvas.drawText(complete, right + COMPLETE_INDENT, bottom - MIDDLE_TASK - 2, pGroup);

			if (drawResources()) {
				float completeWidth = pGroup.measureText(complete);
				String resources = task.getResourcesString();
				if (resources != null) {
					canvas.drawText(resources, right + 2f*COMPLETE_INDENT + completeWidth, bottom - MIDDLE_TASK,	pGroup);
				}
			}
		}

		private void drawTask() {
			pTask.setColor(task.getColor());
			// The task color is drawn 1 px inside a black rectangle, which leaves a 1 px border.
			canvas.drawRect(left, bottom - TOP_TASK_EDGE, right, bottom - BOTTOM_TASK_EDGE, pTaskBorder);
			canvas.drawRect(left + TASK_BORDER, bottom - TOP_TASK_EDGE + TASK_BORDER, right - TASK_BORDER, bottom - BOTTOM_TASK_EDGE - TASK_BORDER, pTask);

			if (drawResources()) {
				String resources = task.getResourcesString();
				if (resources != null) {
					canvas.drawText(resources, right + COMPLETE_INDENT, bottom - MIDDLE_TASK,	pGroup);
				}
			}

			if (task.getComplete() > 0) {
				if (task.getComplete() == 100) {
					canvas.drawRect(left, bottom - TOP_COMPLETE, right - TASK_BORDER, bottom - BOTTOM_COMPLETE, pGroup);		
				}
				else {
					// The completion instant is a linear share of the span from start to the
					// midnight after the end day. A task starting at day 1's midnight and ending
					// on day 2 spans 2 days, so 25% lands 12 hours into day 1.
					long start = task.getStart().getTimeInMillis();
					Calendar tmp =  (Calendar) task.getEnd().clone();
					tmp.add(Calendar.DATE, 1);
					long end = tmp.getTimeInMillis();
					long complete = start + (end - start) * task.getComplete() / 100L;
					
					Calendar completeDate = MyCalendarAbstract.getMidnightCalendar();
					completeDate.setTimeInMillis(complete);
					Calendar dayCompleteDate = MyCalendarAbstract.getMidnightCalendar(
							completeDate.get(Calendar.YEAR),
							completeDate.get(Calendar.MONTH),
							completeDate.get(Calendar.DAY_OF_MONTH));
					Float completeXPos = calendarView.getDatePositionX(dayCompleteDate);
					// A completion point past the last drawn day fills the bar to its right end.
					if (completeXPos == null && dayCompleteDate.after(calendarView.getLastDate())) completeXPos = right;
					
				// The x of that day plus its elapsed fraction times the day width ends the stripe.
				// A point before the calendar's first date has no x, so no stripe is drawn.
				if (completeXPos != null) {
					float percentOfDay = ((float)(completeDate.getTimeInMillis() - dayCompleteDate.getTimeInMillis())) / ((float)GanttChartView.DAY_MILLIS);
					completeXPos += calendarView.getDayWidth() * percentOfDay;
					
					canvas.drawRect(left, bottom - TOP_COMPLETE, completeXPos, bottom - BOTTOM_COMPLETE, pGroup);		
				}
				}
			}
		}
	}

	/**
	 * Puts the view into ZOOM as a pinch starts and forwards each step's factor, relative to the
	 * previous event, to the calendar's zoom.
	 */
	private class ScaleListener
	extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scaleFactor = detector.getScaleFactor();
			calendarView.zoom(scaleFactor);
			return true;
		}
	}

	/**
	 * Reads the project from the activity, so it needs setActivity to have been called.
	 */
	private Project getProject() {
		return activity.project;
	}

}
