package com.sylerex.workspace;

import java.util.ArrayList;

/**
 * One page of the workspace grid.
 */
public class Screen {

    /**
     * Adds to cellInfo the vacant rectangles of the grid that contain cell (cellX, cellY): each
     * rectangle that can grow no further without taking an occupied cell or leaving the grid.
     * addCell files them under cellInfo.cellX beside those found before for other columns, so
     * that findCellForSpanOnPreferLocation can choose by column; the finders (or a negative cell)
     * empty the lists. Also raises the largest vacant spans, and the largest horizontal
     * (vertical) span among the rectangles at least cellInfo.spanY high (cellInfo.spanX wide).
     *
     * @param occupied The grid, indexed [x][y]; true where a cell is taken.
     */
    public static void findIntersectingVacantCells(CellInfo cellInfo, int cellX, int cellY,
            int xCount, int yCount, boolean[][] occupied) {
        if (cellX >= xCount || cellY >= yCount || occupied[cellX][cellY]) {
            return;
        }

        // For each run of vacant columns [left, right] through the cell on its row, the tallest
        // vacant rectangle over that run: {left, top, right, bottom}.
        final ArrayList<int[]> rects = new ArrayList<int[]>();
        for (int left = cellX; left >= 0 && !occupied[left][cellY]; left--) {
            for (int right = cellX; right < xCount && !occupied[right][cellY]; right++) {
                int top = cellY;
                while (top > 0 && isRowVacant(occupied, left, right, top - 1)) {
                    top--;
                }
                int bottom = cellY;
                while (bottom < yCount - 1 && isRowVacant(occupied, left, right, bottom + 1)) {
                    bottom++;
                }
                rects.add(new int[] { left, top, right, bottom });
            }
        }

        for (int i = 0; i < rects.size(); i++) {
            final int[] r = rects.get(i);
            if (isInsideAnother(rects, i)) {
                continue;
            }
            final CellInfo.VacantCell cell = CellInfo.VacantCell.acquire();
            cell.cellX = r[0];
            cell.cellY = r[1];
            cell.spanX = r[2] - r[0] + 1;
            cell.spanY = r[3] - r[1] + 1;
            cellInfo.addCell(cell);

            cellInfo.maxVacantSpanX = Math.max(cellInfo.maxVacantSpanX, cell.spanX);
            cellInfo.maxVacantSpanY = Math.max(cellInfo.maxVacantSpanY, cell.spanY);
            if (cell.spanY >= cellInfo.spanY) {
                cellInfo.maxVacantSpanXSpanY = Math.max(cellInfo.maxVacantSpanXSpanY, cell.spanX);
            }
            if (cell.spanX >= cellInfo.spanX) {
                cellInfo.maxVacantSpanYSpanX = Math.max(cellInfo.maxVacantSpanYSpanX, cell.spanY);
            }
        }
    }

    private static boolean isRowVacant(boolean[][] occupied, int left, int right, int y) {
        for (int x = left; x <= right; x++) {
            if (occupied[x][y]) {
                return false;
            }
        }
        return true;
    }

    private static boolean isInsideAnother(ArrayList<int[]> rects, int index) {
        final int[] r = rects.get(index);
        for (int i = 0; i < rects.size(); i++) {
            final int[] o = rects.get(i);
            // No two runs share their columns, so no rectangle is listed twice.
            if (i != index && o[0] <= r[0] && o[1] <= r[1] && o[2] >= r[2] && o[3] >= r[3]) {
                return true;
            }
        }
        return false;
    }
}
