package com.sylerex.workspace;

import android.graphics.Rect;
import android.view.ContextMenu;
import android.view.View;

import com.sylerex.widget.description.PureWidgetInterface;

import java.util.ArrayList;

/**
 * Indicates the cell three-dimensional coordinates of an item in the workspace (x, y, screen).
 * This object is used at various stage of the creation of a new item, in
 * particular for the long-press context menus and the drag-and-drop operations.
 */
public final class CellInfo implements ContextMenu.ContextMenuInfo {

	private static final String TAG = "CellInfo";
	public static final boolean SHOW_LOG = false;

    /**
     * Default maximum horizontal radius of a push.
     */
    public static final int MAX_RADIUS_SPAN_X = 4;
    /**
     * Default maximum vertical radius of a push.
     */
    public static final int MAX_RADIUS_SPAN_Y = 4;

	/**
	 * The cell in the workspace to which this item belongs to. Can be empty.
	 */
	public View cell;

	/** Indicates the screen in which the cell is resident */
	public int screen;

	/** Indicates the X position of the associated cell. */
	public int cellX;

	/** Indicates the Y position of the associated cell. */
	public int cellY;

	/** Indicates the X span of the item. */
	public int spanX;

	/** Indicates the Y span of the item. */
	public int spanY;

	/** Indicates the width of an item. */
	public int width;

	/** Indicates the height of an item. */
	public int height;

	/** Indicates whether the item is already on a screen or not. */
	public boolean valid;

	/** The vacant cells, one list per column. */
	public final ArrayList<VacantCell>[] vacantCells;

	/** The maximum horizontal radius of a push. */
	public int maxRadiusSpanX;

	/** The maximum vertical radius of a push. */
	public int maxRadiusSpanY;

	/** The maximum horizontal span available. */
	public int maxVacantSpanX;

	/** The maximum vertical span available. */
	public int maxVacantSpanY;

	/** The maximum horizontal span available for the associated {@link #spanY}. */
	public int maxVacantSpanXSpanY;

	/** The maximum vertical span available for the associated {@link #spanX}. */
	public int maxVacantSpanYSpanX;

	/** Drop listener on which the event will be propagated. */
	public BGTDragListener listener;

	/**
	 * Length of vacantCells; every loop over the vacancy lists uses it as its bound.
	 */
	public int mVerticalCellCount;

	/** A mutable rect used internally by some methods for their computation. */
	public final Rect current = new Rect();

	public Object mRefObject;

	public PureWidgetInterface widget;

	/**
	 * One vacancy list is made per column index. Lists are indexed by cellX, so the count must
	 * cover every column the grid can hold.
	 */
	public CellInfo(int verticalCellCount) {
		mVerticalCellCount = verticalCellCount;
		vacantCells = new ArrayList[verticalCellCount];
		for(int i=0; i<verticalCellCount; i++) {
			vacantCells[i] = new ArrayList<VacantCell>();
		}
	}

	/**
	 * Each cell goes back to the shared VacantCell pool before the list is emptied, so no
	 * reference to a cleared cell may be kept or used.
	 */
	public void clearVacantCells() {
		for(int i =0; i<mVerticalCellCount; i++) {
			final ArrayList<VacantCell> list = vacantCells[i];
			final int count = list.size();
			for (int j = 0; j < count; j++) {
				list.get(j).release();
			}
			list.clear();
		}
	}
	
	public void addCell(VacantCell cell) {
		// The cell is filed under this object's cellX, not the cell's own position. An
		// out-of-range cellX silently drops the cell.
		if (cellX >= vacantCells.length || cellX < 0) return;
		final ArrayList<VacantCell> list = vacantCells[cellX];
		list.add(cell);
	}

	public int getTotalCellCount() {
		int count = 0;
		for(int i =0; i<mVerticalCellCount; i++) {
			final ArrayList<VacantCell> list = vacantCells[i];
			count += list.size();
		}
		return count;
	}
	/**
	 * Computes the vacant cells from the list of occupied cells.
	 *
	 * @param occupied The occupied cells to use to infer the vacant cells.
	 * @param xCount The number of cells to look for on the X axis.
	 * @param yCount The number of cells to look for on the Y axis.
	 */
	public void findVacantCellsFromOccupied(boolean[] occupied, int xCount, int yCount) {
		// A negative position means there is no anchor cell. Spans get the MIN_VALUE sentinel,
		// radii return to their defaults and the cache is emptied.
		if (cellX < 0 || cellY < 0) {
			maxVacantSpanXSpanY = maxVacantSpanX = Integer.MIN_VALUE;
			maxVacantSpanYSpanX = maxVacantSpanY = Integer.MIN_VALUE;
			maxRadiusSpanX = MAX_RADIUS_SPAN_X;
			maxRadiusSpanY = MAX_RADIUS_SPAN_Y;
			clearVacantCells();
			return;
		}

		// The grid is indexed [x][y], while occupied is row-major. With xCount 4, cell (1,2) is
		// read from index 2*4+1 = 9, so occupied needs at least xCount*yCount entries.
		final boolean[][] grid = new boolean[xCount][yCount];

		for (int y = 0; y < yCount; y++) {
			for (int x = 0; x < xCount; x++) {
				grid[x][y] = occupied[(y * xCount) + x];
			}
		}

		Screen.findIntersectingVacantCells(this, cellX, cellY, xCount, yCount, grid);
	}

	/**
	 * On success, writes a fitting vacancy's origin into cellXY and returns true. If nothing in
	 * the list is at least spanX by spanY, cellXY is left untouched.
	 */
	private boolean findCellForList(final int[] cellXY, final int spanX, final int spanY, final ArrayList<VacantCell> vacantCells) {

		boolean found = false;
		final int vacantCellCount = vacantCells.size();
		for (int i = 0; i < vacantCellCount; i++) {
			final VacantCell cell = vacantCells.get(i);
			if (cell.spanX == spanX && cell.spanY == spanY) {
				cellXY[0] = cell.cellX;
				cellXY[1] = cell.cellY;
				found = true;
				break;
			}
		}
		for (int i = 0; !found && i < vacantCellCount; i++) {
			final VacantCell cell = vacantCells.get(i);
			if (cell.spanX >= spanX && cell.spanY >= spanY) {
				cellXY[0] = cell.cellX;
				cellXY[1] = cell.cellY;
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Scans columns fromX..toX inclusive, right to left when reverse, and stops at the first
	 * column holding a fit. When fromX > toX the range is empty and the result is false.
	 */
	private boolean findCellForSpanFromX(final int[] cellXY, final int spanX, final int spanY, final int fromX, final int toX, final boolean reverse) {

		boolean found = false;
		if (reverse) {
			for(int i = toX; i>=fromX;i--) {
				found = findCellForList(cellXY, spanX, spanY, vacantCells[i]);
				if (found) {
					break;
				}
			}
		}else {
			for(int i = fromX; i <= toX; i++) {
				found = findCellForList(cellXY, spanX, spanY, vacantCells[i]);
				if (found) {
					break;
				}
			}
		}
		return found;
	}
	/**
	 * Searches from the preferred column rightward, then from the column just left of it leftward.
	 * Only preferXY[0] is read, and it must not exceed mVerticalCellCount, or the leftward scan
	 * indexes past the array. With preferXY[0] = 0 the leftward range is empty.
	 */
	public boolean findCellForSpanOnPreferLocation(final int[] cellXY, final int spanX, final int spanY, final int[] preferXY, final boolean clearOnFailure) {
		boolean found = false;
		found = findCellForSpanFromX(cellXY, spanX, spanY, preferXY[0], mVerticalCellCount-1, false);
		if (!found) {
			// Nothing on the right hand side of the preferred column, try the left hand side
			found = findCellForSpanFromX(cellXY, spanX, spanY, 0, preferXY[0]-1, true);
		}
		// The cache is cleared whenever the flag is set, whether or not a cell was found.
		if (clearOnFailure) {
			clearVacantCells();
		}
		return found;
	}
	/**
	 * Finds the upper-left coordinates of the first rectangle in the grid that can
	 * hold a cell of the specified dimensions.
	 *
	 * @param cellXY The array that will contain the position of a vacant cell if such a cell
	 *               can be found.
	 * @param spanX The horizontal span of the cell we want to find.
	 * @param spanY The vertical span of the cell we want to find.
	 *
	 * @return True if a vacant cell of the specified dimension was found, false otherwise.
	 */
	public boolean findCellForSpan(final int[] cellXY, final int spanX, final int spanY) {
		// Clears the vacancy cache after searching.
		return findCellForSpan(cellXY, spanX, spanY, true);
	}

	/**
	 * Finds the upper-left coordinates of the first rectangle in the grid that can
	 * hold a cell of the specified dimensions.
	 *
	 * @param cellXY The array that will contain the position of a vacant cell if such a cell
	 *               can be found.
	 * @param spanX The horizontal span of the cell we want to find.
	 * @param spanY The vertical span of the cell we want to find.
	 * @param clearOnFailure Clear the vacant cache after the search.
	 *
	 * @return True if a vacant cell of the specified dimension was found, false otherwise.
	 */
	public boolean findCellForSpan(final int[] cellXY, final int spanX, final int spanY, final boolean clearOnFailure) {
		boolean found = false;

		for(int i = 0; !found && i<mVerticalCellCount; i++) {
			final ArrayList<VacantCell> vacantCells = this.vacantCells[i];
			final int vacantCellCount = vacantCells.size();
			// This item's own span, when large enough, counts as a hit at its own cellX/cellY.
			if (this.spanX >= spanX && this.spanY >= spanY) {
				cellXY[0] = cellX;
				cellXY[1] = cellY;
				found = true;
			}
			for (int j = 0; j < vacantCellCount; j++) {
				final VacantCell cell = vacantCells.get(j);
				if (cell.spanX == spanX && cell.spanY == spanY) {
					cellXY[0] = cell.cellX;
					cellXY[1] = cell.cellY;
					found = true;
					break;
				}
			}
			for (int j = 0; j < vacantCellCount; j++) {
				final VacantCell cell = vacantCells.get(j);
				if (cell.spanX >= spanX && cell.spanY >= spanY) {
					cellXY[0] = cell.cellX;
					cellXY[1] = cell.cellY;
					found = true;
					break;
				}
			}
		}

		// As above, clearing happens whenever the flag is set, regardless of the result.
		if (clearOnFailure) {
			clearVacantCells();
		}

		return found;
	}

	@Override
	public String toString() {
		return "Cell [view = " + (cell == null ? "null" : cell.getClass()) +
				", x = " + cellX + ", y = " + cellY + "], screen = " + screen;
	}

	/**
	 * The recycled list of vacant cells held in the deck.
	 */
	public static final class VacantCell{

		public int cellX;
		public int cellY;
		public int spanX;
		public int spanY;

		/**
		 * The free list is static and shared, so acquire and release lock on it and may be called
		 * from different threads.
		 */
		private static final Object sLock = new Object();

		private static int sAcquiredCount = 0;
		private static int sAllocateCount = 0;

		private static VacantCell sRoot;
		private VacantCell next;

		/**
		 * A reused cell keeps the field values from its last use, so callers must set all four.
		 */
		public static VacantCell acquire() {
			synchronized (sLock) {
				final VacantCell info;
				if (sRoot == null) {
					sAllocateCount++;
					info = new VacantCell();
				} else {
					info = sRoot;
					sRoot = info.next;
					sAcquiredCount--;
				}
				return info;
			}
		}

		/**
		 * Pushes this cell onto the free list. Releasing the same cell twice makes it its own
		 * next, so the pool would then keep handing out that one instance.
		 */
		void release() {
			synchronized (sLock) {
				sAcquiredCount++;
				next = sRoot;
				sRoot = this;
			}
		}

		@Override
		public String toString() {
			return "VacantCell[x=" + cellX + ", y=" + cellY + ", spanX=" + spanX + ", spanY=" + spanY + "]";
		}
	}
}
