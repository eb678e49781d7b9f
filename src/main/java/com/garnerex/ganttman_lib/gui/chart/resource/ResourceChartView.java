/*
 * Draws a resource chart beside a ListView whose rows are resources and their tasks, and turns
 * touches into scrolling and zooming. onDraw walks the visible rows down from the top of the
 * list's first child. It paints non-working-day columns, each resource's days off, task bars and a
 * column for today, taking every x position from the GanttCalendarView. A one-finger drag pans the
 * calendar and scrolls the list, while a pinch goes through ScaleListener to calendarView.zoom.
 * setListView and setCalendarView must both be called before the view is touched or drawn with a
 * list.
 */
package com.garnerex.ganttman_lib.gui.chart.resource;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ListView;

import com.garnerex.ganttman_lib.R;
import com.garnerex.ganttman_lib.gui.chart.GanttCalendarView;
import com.garnerex.ganttman_lib.gui.chart.gantt.GanttChartView;
import com.garnerex.ganttman_lib.project.calendar.MyCalendarAbstract;
import com.garnerex.ganttman_lib.project.calendar.TimeInterval;
import com.garnerex.ganttman_lib.project.resource.Resource;
import com.garnerex.ganttman_lib.project.resource.Responsible;
import com.garnerex.ganttman_lib.project.task.Task;

/**
 * Class for drawing resource chart and manage all user interactions (scrolling, zooming)
 * 
 */
public class ResourceChartView extends View {

	/**
	 * Task rows are drawn semi-transparent (130 of 255); the bars repeated on a resource's own row
	 * are opaque.
	 */
	private static final int ALPHA_TASK = 130;
	private static final int ALPHA_RES = 255;
	private static final int DEFAULT_COLOR = 0xFF8CB6CE;
	/**
	 * Only DRAG makes ACTION_MOVE scroll, so once a pinch sets ZOOM, moves stop panning until the
	 * next ACTION_DOWN.
	 */
	private final static int NONE = 0;
	private final static int DRAG = 1;
	private final static int ZOOM = 2;
	public static final float BAR_INDENT = 10;
	/** Distance beyond the view edges used for parts that are not visible */
	private static final float INVISIBLE = 50;
	private static final float GRAPH_PADDING = 5;
	
	private final Context context;
	private float rowHeight;
	/**
	 * Offsets measured upward from a row's bottom separator line; they are set in init from the
	 * row height.
	 */
	private float MIDDLE_TASK;
	private float TOP_TASK_EDGE;
	private final float BOTTOM_TASK_EDGE = GRAPH_PADDING;
	/** ListView of items */
	private ListView taskList;
	/** Used for capture all user interactions. */
	private ScaleGestureDetector scaleDetector;

	private int mode = NONE;
	
	/**
	 * Previous touch point; each move scrolls by the distance from it.
	 */
	private PointF last = new PointF();
	/** Positions of view elements */
	private GanttCalendarView calendarView;

	/* Paints */
	Paint pVerticalSeparator = new Paint();
	Paint pTask = new Paint();
	Paint pTaskBorder = new Paint();
	Paint pToday = new Paint();
	Paint pNonWork = new Paint();
	Paint pDaysOff = new Paint();
	Paint pText = new Paint();
	
	/* Objects */
	Path path = new Path();
	Path arrowPath = new Path();

	private View firstTaskItemView;
	
	/**
	 * Constructor. Doing init()
	 * 
	 * @param context
	 */
	public ResourceChartView(Context context) {
		super(context);
		this.context = context;
		init();
	}


	/**
	 * Constructor. Doing init()
	 * 
	 * @param context
	 * @param attrs
	 */
	public ResourceChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * Init objects
	 */
	private void init() {
		super.setClickable(true);
		pVerticalSeparator.setColor(context.getResources().getColor(R.color.list_divider));
		pTask.setColor(Color.RED);
		pTask.setStyle(Style.FILL_AND_STROKE);
		pTaskBorder.setColor(Color.BLACK);
		pToday.setColor(Color.RED);
		pToday.setAlpha(100);
		pNonWork.setColor(Color.GRAY);
		pNonWork.setAlpha(50);
		pNonWork.setStyle(Style.FILL_AND_STROKE);
		pDaysOff.setColor(Color.GREEN);
		pDaysOff.setAlpha(100);
		pDaysOff.setStyle(Style.FILL_AND_STROKE);
		pText.setColor(Color.BLACK);
		pText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
				.getDisplayMetrics()));

		// Example: a row height of 40 px gives MIDDLE_TASK 20 and TOP_TASK_EDGE 35, so bars run
		// from separatorY-35 to separatorY-5 and are 30 px tall.
		rowHeight = getResources().getDimensionPixelSize(R.dimen.task_row_height);
		MIDDLE_TASK = rowHeight / 2;
		TOP_TASK_EDGE = rowHeight - GRAPH_PADDING;
		
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector sees every event first, so onScaleBegin can switch mode to ZOOM
				// before the move handling below runs.
				scaleDetector.onTouchEvent(event);
				PointF curr = new PointF(event.getX(), event.getY());

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					last.set(curr);
					mode = DRAG;
					break;

				case MotionEvent.ACTION_UP:
					mode = NONE;
					break;
					
				// Lifting any finger ends the drag, and the remaining finger won't pan until a new
				// ACTION_DOWN.
				case MotionEvent.ACTION_POINTER_UP:
					mode = NONE;
					break;
					
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						// last is updated after each move, so every event applies only its own
						// delta. The y delta is negated for the list: a finger moving 12 px down
						// calls smoothScrollBy(-12, 0).
						int deltaX = Math.round(curr.x - last.x);
						int deltaY = Math.round(curr.y - last.y);
						calendarView.moveHorizontally(deltaX);
						taskList.smoothScrollBy(-deltaY, 0);
						last.set(curr.x, curr.y);
					}
					break;
				}

				invalidate();
				return true;
			}
		});
		
		
	}

	/**
	 * Do drawing when view is new created.
	 * 
	 * @param canvas
	 *            Canvas that can be used for drawing
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Bottom edge of the most recent resource row seen in this pass.
		float resourceSeparatorY = -INVISIBLE;
		
		if (taskList != null) {
			int firstVisiblePosition = taskList.getFirstVisiblePosition();
			Resource actResource = null;
			float actualSeparatorY;
			// One row past the bottom, so a partly visible last row is still drawn.
			float maxDrawingY = getHeight() + rowHeight;

			for (Float positionX : calendarView.getNonWorkingDays()) {
				canvas.drawRect(positionX, 0, positionX + calendarView.getDayWidth(), getHeight(),
						pNonWork);
			}
			

			
			firstTaskItemView = taskList.getChildAt(0);
			if (firstTaskItemView != null) {
				// The first child's top is negative when it is partly scrolled off. Example: top
				// -15 and row height 40 put its bottom edge at y=25.
				actualSeparatorY = rowHeight + firstTaskItemView.getTop();

				int position = firstVisiblePosition;

				while (actualSeparatorY < maxDrawingY) {
					ResourceAdapter.ResourceTask actResourceTask = (ResourceAdapter.ResourceTask) taskList.getItemAtPosition(position);
					if (actResourceTask == null) {
						break;
					}
					// A new resource row starts. The previous resource's days off are drawn again
					// because opaque bars were painted over its row after them.
					if (actResourceTask.isResource()) {
						if (actResource != null) {
							drawResDaysOff(canvas, actResource, resourceSeparatorY);
						}
						resourceSeparatorY = actualSeparatorY;
						actResource = actResourceTask.resource;
						drawResDaysOff(canvas, actResource, resourceSeparatorY);
						// A collapsed resource has no task rows of its own, so all its tasks are
						// drawn opaque on the resource row.
						if (!actResource.isExpand()) {
							for (Responsible responsible : actResource.getResponsibles()) {
								drawTask(canvas, actualSeparatorY, responsible, true);
							}
						}
					} else {
						// A task row gets its own translucent bar, and the same bar is drawn
						// opaque on its resource's row. That second bar is skipped when the
						// resource row lies above the first visible row.
						drawTask(canvas, actualSeparatorY, actResourceTask.responsible, false);
						if (actResource != null) {
							drawTask(canvas, resourceSeparatorY, actResourceTask.responsible, true);
						}
						
					}
					// Steps one row height plus one pixel to the next row's bottom edge.
					actualSeparatorY += rowHeight + 1;
					position++;
				}
			}

			// Today's column is drawn last so it lies over the bars; it is skipped when
			// getDatePositionX returns null.
			Float positionX = calendarView.getDatePositionX(MyCalendarAbstract
					.getMidnightCalendar());
			if (positionX != null) {
				canvas.drawRect(positionX, 0, positionX + calendarView.getDayWidth(), getHeight(), pToday);
			}	
		}
	}
	
	/**
	 * getDatePositionX gives null for a date it cannot place. A missing end is pushed INVISIBLE px
	 * past that view edge. When neither end has a position, the bar covers the whole width only if
	 * the task contains calendarView.getLastDate(); otherwise nothing is drawn. A day width is
	 * added to the end so the end day is included: start at x=100, end at x=160 and a 20 px day
	 * give a bar from 100 to 180.
	 */
	private void drawTask(Canvas canvas, float separatorY, Responsible responsible, boolean resource) {
		Task task = responsible.getTask();
		float left;
		float right;
		Float leftFloat = calendarView.getDatePositionX(task.getStart());
		if (leftFloat != null) {
			left = leftFloat;
			Float rightFloat = calendarView.getDatePositionX(task.getEnd());
			if (rightFloat == null) {
				right = getWidth() + INVISIBLE;
			} else {
				right = rightFloat + calendarView.getDayWidth();
			}
			
		} else {
			Float rightFloat = calendarView.getDatePositionX(task.getEnd());	
			if (rightFloat != null) {
				right = rightFloat + calendarView.getDayWidth();
				Float leftFloat2 = calendarView.getDatePositionX(task.getStart());
				if (leftFloat2 == null) {
					left = -INVISIBLE;
				} else {
					left = leftFloat2;
				}
				
			} else {
				if (task.containForView(calendarView.getLastDate())) {
					left = -INVISIBLE;
					right = getWidth() + INVISIBLE;	
				} else {
					return;
				}
			}
		}
		
		// The shared paint's alpha changes per call, so its colour is reset each time.
		pTask.setColor(DEFAULT_COLOR);
		if (resource) {
			pTask.setAlpha(ALPHA_RES);
		} else {
			pTask.setAlpha(ALPHA_TASK);
			
			// Task rows also show the assigned unit as a percentage just right of the bar.
			canvas.drawText(responsible.getUnit() + "%", right + BAR_INDENT, separatorY - MIDDLE_TASK + 2, pText);
		}
		

		// A milestone is a diamond centred in its start day, reaching MILESTONE_SIZE from the
		// centre in each direction.
		if (task.isMilestone()) {
			float centerY = separatorY - MIDDLE_TASK;
			float centerX = left + calendarView.getDayWidth() / 2.0F;
			path.reset();
			path.moveTo(centerX, centerY + GanttChartView.MILESTONE_SIZE);
			path.lineTo(centerX - GanttChartView.MILESTONE_SIZE, centerY);
			path.lineTo(centerX, centerY - GanttChartView.MILESTONE_SIZE);
			path.lineTo(centerX + GanttChartView.MILESTONE_SIZE, centerY);
			path.close();
			canvas.drawPath(path, pTask);
		} else {
			canvas.drawRect(left, separatorY - TOP_TASK_EDGE, right, separatorY - BOTTOM_TASK_EDGE, pTask);
		}
		
		
		
	}
	
	/**
	 * Uses the same edge handling as drawTask for each days-off interval. An interval with neither
	 * end placed is drawn across the view only if it contains calendarView.getLastDate();
	 * otherwise it is skipped.
	 */
	private void drawResDaysOff(Canvas canvas, Resource resource, float separatorY) {
		for (TimeInterval ti : resource.getDaysOff()) {
			float left;
			float right;
			Float leftFloat = calendarView.getDatePositionX(ti.getStartDate());
			if (leftFloat != null) {
				left = leftFloat;
				Float rightFloat = calendarView.getDatePositionX(ti.getEndDate());
				if (rightFloat == null) {
					right = getWidth() + INVISIBLE;
				} else {
					right = rightFloat + calendarView.getDayWidth();
				}
				
			} else {
				Float rightFloat = calendarView.getDatePositionX(ti.getEndDate());	
				if (rightFloat != null) {
					right = rightFloat + calendarView.getDayWidth();
					Float leftFloat2 = calendarView.getDatePositionX(ti.getStartDate());
					if (leftFloat2 == null) {
						left = -INVISIBLE;
					} else {
						left = leftFloat2;
					}
					
				} else {
					if (ti.isInInterval(calendarView.getLastDate())) {
						left = -INVISIBLE;
						right = getWidth() + INVISIBLE;	
					} else {
						continue;
					}
				}
			}
			canvas.drawRect(left, separatorY - TOP_TASK_EDGE, right, separatorY - BOTTOM_TASK_EDGE, pDaysOff);
		}
	}

	public void setListView(ListView list) {
		this.taskList = list;
	}

	public void setCalendarView(GanttCalendarView calendarView) {
		this.calendarView = calendarView;
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			// The factor is the change since the previous scale event, so zoom is applied step by
			// step while the pinch lasts.
			float scaleFactor = detector.getScaleFactor();
		
			calendarView.zoom(scaleFactor);

			return true;
		}
	}
}
