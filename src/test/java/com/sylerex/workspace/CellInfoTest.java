/*
 * Tests CellInfo's search for vacant cells on small grids. grid() turns a row-major string into
 * occupied flags. Each test sets the starting cell through cellX and cellY, calls
 * findVacantCellsFromOccupied with the grid's width and height, and then asks for a spot that fits
 * a span, either anywhere or near a preferred cell.
 */
package com.sylerex.workspace;

import static org.junit.Assert.*;

import org.junit.Test;

/** CellInfo finding vacant cells through Screen. */
public class CellInfoTest {
    /**
     * 'X' marks an occupied cell. Any other character is vacant.
     */
    private static boolean[] grid(String rows) {
        boolean[] occupied = new boolean[rows.length()];
        for (int i = 0; i < occupied.length; i++) {
            occupied[i] = rows.charAt(i) == 'X';
        }
        return occupied;
    }

    @Test
    public void findCellForSpanFitsAVacantRectangle() {
        // 4 x 4, row by row
        boolean[] occupied = grid("XX.." + "XX.." + "...." + "...X");
        CellInfo info = new CellInfo(4);
        info.cellX = 2;
        info.cellY = 2;
        // Starting from cell (2, 2), both the widest and the tallest vacant span come out as 4.
        info.findVacantCellsFromOccupied(occupied, 4, 4);
        assertEquals(4, info.maxVacantSpanX);
        assertEquals(4, info.maxVacantSpanY);
        int[] xy = new int[2];
        // A span 2 wide and 3 tall fits at (2, 0), where columns 2-3 of rows 0-2 are free.
        assertTrue(info.findCellForSpan(xy, 2, 3, false));
        assertArrayEquals(new int[] {2, 0}, xy);
        // A span 3 wide and 2 tall fits at (0, 2), where columns 0-2 of rows 2-3 are free and only
        // (3, 3) is taken.
        assertTrue(info.findCellForSpan(xy, 3, 2, false));
        assertArrayEquals(new int[] {0, 2}, xy);
        // No free 3x3 block exists. Afterwards getTotalCellCount reports 0.
        assertFalse(info.findCellForSpan(xy, 3, 3));
        assertEquals(0, info.getTotalCellCount());

        // On a fully occupied grid not even a 1x1 span fits.
        info.findVacantCellsFromOccupied(grid("XXXXXXXXXXXXXXXX"), 4, 4);
        assertFalse(info.findCellForSpan(xy, 1, 1));
    }

    @Test
    public void preferLocationLooksRightThenLeft() {
        // The single row has column 1 taken. Scanning from cell 0 and then from cell 2 leaves a
        // widest span of 2, columns 2-3.
        boolean[] occupied = grid(".X..");
        CellInfo info = new CellInfo(4);
        info.cellX = 0;
        info.findVacantCellsFromOccupied(occupied, 4, 1);
        info.cellX = 2;
        info.findVacantCellsFromOccupied(occupied, 4, 1);
        assertEquals(2, info.maxVacantSpanX);
        int[] xy = new int[2];
        // Preferring the taken column 1 gives column 2.
        assertTrue(info.findCellForSpanOnPreferLocation(xy, 1, 1, new int[] {1, 0}, false));
        assertArrayEquals(new int[] {2, 0}, xy);
        // Preferring column 3 also returns column 2.
        assertTrue(info.findCellForSpanOnPreferLocation(xy, 1, 1, new int[] {3, 0}, false));
        assertArrayEquals(new int[] {2, 0}, xy);
        // Column 0 comes back only when the last flag is true. With false, the same request fails.
        assertTrue(info.findCellForSpanOnPreferLocation(xy, 1, 1, new int[] {0, 0}, true));
        assertArrayEquals(new int[] {0, 0}, xy);
        assertFalse(info.findCellForSpanOnPreferLocation(xy, 1, 1, new int[] {0, 0}, false));
    }

    @Test
    public void aCellOffTheGridResetsTheSpans() {
        CellInfo info = new CellInfo(2);
        info.findVacantCellsFromOccupied(grid("...."), 2, 2);
        assertEquals(2, info.maxVacantSpanX);
        info.maxRadiusSpanX = 1;
        // A starting cell off the grid sets the span fields to Integer.MIN_VALUE, restores
        // maxRadiusSpanX to its default and leaves a total count of 0.
        info.cellX = -1;
        info.findVacantCellsFromOccupied(grid("...."), 2, 2);
        assertEquals(Integer.MIN_VALUE, info.maxVacantSpanX);
        assertEquals(Integer.MIN_VALUE, info.maxVacantSpanYSpanX);
        assertEquals(CellInfo.MAX_RADIUS_SPAN_X, info.maxRadiusSpanX);
        assertEquals(0, info.getTotalCellCount());
    }
}
