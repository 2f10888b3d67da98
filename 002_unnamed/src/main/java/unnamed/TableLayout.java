package unnamed;

/**
 * Table widget whose children hold the row widgets first, then one widget per cell in document
 * order.
 */
public final class TableLayout extends HtmlBox {
    /**
     * Count of row widgets at the front of children; the cell widgets follow them.
     */
    private int insertIndex;

    public TableLayout(DomNode node) {
        super(node, false);
        buildCells(node);
    }


    /**
     * Only measures: width is passed on, and no cells are placed.
     */
    public final void computeWidths(int width) {
        dirty = true;
        layoutTable(width, false, true);
    }

    /**
     * The last width is kept in layoutWidth. Layout reruns only on the first call, on a new
     * width, or when a path is given.
     */
    public final void layoutAt(int availableWidth, Path topPath, boolean directEntry) {
        if (!layoutValid || availableWidth != layoutWidth || topPath != null) {
            layoutValid = true;
            layoutWidth = availableWidth;
            layoutTable(availableWidth, directEntry, false);
            if (topPath != null)
                topPath.shiftSegments(height);
        }
    }

    /**
     * Kind TABLE_ROW elements become row widgets. Kind TABLE_CELL elements become cells and are not
     * descended into, so a nested table stays inside its cell.
     */
    private void buildCells(DomNode node) {
        for (int i = 0; i < node.getChildCount(); ++i) {
            if (node.getChildType(i) == 1) {
                DomNode child = node.getChild(i);
                int type = child.attrs.getKind(CellAttributes.DISPLAY);
                if (type != CellAttributes.TABLE_CELL ) {
                    if (type == CellAttributes.TABLE_ROW ) {
                        children.insertElementAt(new HtmlBox(child, false), insertIndex++);
                    }
                    buildCells(child);
                } else
                    children.addElement(new HtmlBox(child, new boolean[] {false, true}));
            }
        }
    }

    /**
     * Lays out the table.
     * @param maxWidth cell width available for children
     * @param isFix if true, uses optimal cell width
     * @param measureOnly if true, only records the measured column totals
     */
    private void layoutTable(int maxWidth, boolean isFix, boolean measureOnly) {
        StringBuffer grid = new StringBuffer();
        CellAttributes attrs = node.attrs;
        // leftSpace starts with the left margin, which is also leftPad, and offsets the first
        // column. rightSpace starts with the right margin, which is rightPad.
        int leftSpace = attrs.getInt(CellAttributes.MARGIN + 3, maxWidth) + attrs.getInt(CellAttributes.BORDER + 3, maxWidth)
                + attrs.getInt(CellAttributes.PADDING + 3, maxWidth);
        int rightSpace = attrs.getInt(CellAttributes.MARGIN + 1, maxWidth) + attrs.getInt(CellAttributes.BORDER + 1, maxWidth)
                + attrs.getInt(CellAttributes.PADDING + 1, maxWidth);
        int topPadding = attrs.getInt(CellAttributes.MARGIN, maxWidth) + attrs.getInt(CellAttributes.BORDER, maxWidth)
                + attrs.getInt(CellAttributes.PADDING, maxWidth);
        int bottomPadding = attrs.getInt(CellAttributes.MARGIN + 2, maxWidth) + attrs.getInt(CellAttributes.BORDER + 2, maxWidth)
                + attrs.getInt(CellAttributes.PADDING + 2, maxWidth);
        int availableWidth;
        if (!isFix) {
            if (!attrs.getFlag(CellAttributes.WIDTH, true))
                availableWidth = maxWidth - leftSpace - rightSpace;
            else
                availableWidth = attrs.getInt(CellAttributes.WIDTH, maxWidth);
        } else
            availableWidth = prefWidth(maxWidth);
        // grid holds one char per column: the number of rows that column is still taken for.
        int cellCount = children.size() - insertIndex;
        int[] cellColumn = new int[cellCount];
        int[] cellRow = new int[cellCount];
        int[] cellColspan = new int[cellCount];
        int[] cellRowspan = new int[cellCount];
        DomNode currentParent = null;
        int rowIndex = 0;
        int colIndex = 0;
        // A new row starts whenever a cell's parent differs from that of the previous cell.
        for (int i = 0; i < cellCount; ++i) {
            DomNode cellNode = ((HtmlBox) children.elementAt(insertIndex + i)).node;
            if (currentParent != null) {
                if (currentParent != cellNode.parent) {
                    colIndex = 0;
                    currentParent = cellNode.parent;
                    rowIndex++;
                    // Tick all taken fields down by one when at a row boundary
                    for (int k = 0; k < grid.length(); k++) {
                        char c = grid.charAt(k);
                        if (c > 0)
                            grid.setCharAt(k, (char) (c - 1));
                    }
                }
            } else
                currentParent = cellNode.parent;
            // Skip the columns still taken by cells of rows above
            while (colIndex < grid.length() && grid.charAt(colIndex) > 0)
                colIndex++;
            // Spans below 1 count as 1.
            int rowspan = Math.max(cellNode.getIntAttr("rowspan", 1), 1);
            int colspan = Math.max(cellNode.getIntAttr("colspan", 1), 1);
            cellColumn[i] = colIndex;
            cellRow[i] = rowIndex;
            cellColspan[i] = colspan;
            cellRowspan[i] = rowspan;
            // Grow the table of this colspan
            while (grid.length() < colIndex + colspan)
                grid.append('\001');
            // Mark blocked spaces with current rowspan
            for (int k = 0; k < colspan; k++) {
                // Example: rowspan 2 in column 0 stores 2. The next row boundary lowers it to 1,
                // so column 0 is skipped in that row, and the boundary after that frees it.
                grid.setCharAt(colIndex, (char) rowspan);
                colIndex++;
            }
        }
        // The widest row sets the column count.
        int columns = grid.length();
        int[] minWidths = new int[columns];
        int[] maxWidths = new int[columns];
        int[] prefWidths = new int[columns];
        boolean[] fixed = new boolean[columns];
        // Always visit cells in the order they are defined, even
        // when spanned cells splice in between
        {
            // First pass, only cells spanning a single column
            for (int i = 0; i < cellCount; i++) {
                if (cellColspan[i] == 1) {
                    HtmlBox child = (HtmlBox) children.elementAt(insertIndex + i);
                    int col = cellColumn[i];
                    minWidths[col] = Math.max(minWidths[col], child.minWidth(availableWidth));
                    maxWidths[col] = Math.max(maxWidths[col], child.maxWidth(availableWidth));
                    prefWidths[col] = Math.max(prefWidths[col], child.prefWidth(availableWidth));
                    fixed[col] |= child.node.attrs.getFlag(CellAttributes.WIDTH, false);
                }
            }
            // Second pass, resolve all spanned columns
            for (int i = 0; i < cellCount; i++) {
                HtmlBox child = (HtmlBox) children.elementAt(insertIndex + i);
                if (cellColspan[i] > 1) {
                    // Add up the minimum and preferred widths of the spanned columns
                    int totalMinimum = 0;
                    int totalPreferred = 0;
                    int firstColumn = cellColumn[i];
                    int totalFree = 0;
                    int spanCount = cellColspan[i];
                    for (int j = 0; j < spanCount; j++) {
                        totalMinimum += minWidths[firstColumn + j];
                        totalPreferred += prefWidths[firstColumn + j];
                        if (!fixed[firstColumn + j])
                            totalFree++;
                    }
                    // Divide the extra width evenly
                    if (totalFree == 0)
                        totalFree = spanCount;
                    // Ceiling division: a span of 3 with 2 free columns, a min of 100 and columns
                    // summing to 70 adds (30+1)/2 = 15 to each free column, 30 in all. A cell that
                    // already fits adds 0.
                    int extraMin = Math.max((child.minWidth(availableWidth) - totalMinimum + totalFree - 1) / totalFree, 0);
                    int extraPref = Math.max((child.prefWidth(availableWidth) - totalPreferred + totalFree - 1) / totalFree, 0);
                    for (int j = 0; j < spanCount; j++)
                        if (totalFree == spanCount || !fixed[firstColumn + j]) {
                            minWidths[firstColumn + j] += extraMin;
                            prefWidths[firstColumn + j] += extraPref;
                        }
                }
            }
        }
        int totalPref = 0;
        int totalMax = 0;
        int totalGiven = 0;
        for (int i = 0; i < columns; ++i) {
            // totalPref sums minimum widths, not preferred ones. Fixed columns take their max as
            // their preferred width.
            totalPref += minWidths[i];
            maxWidths[i] = Math.max(minWidths[i], maxWidths[i]);
            totalMax += maxWidths[i];
            prefWidths[i] = fixed[i] ? maxWidths[i] : prefWidths[i];
            totalGiven += prefWidths[i];
        }
        if (!measureOnly) {
            if (totalGiven < availableWidth) {
                // If the preferred widths fit, use them as the base column widths
                System.arraycopy(prefWidths, 0, minWidths, 0, columns);
                totalPref = totalGiven;
            }
            int remainingSpace = 0;
            {
                // Second pass, space left over (under max size for each column), spread it out
                if (availableWidth > totalPref && totalMax > totalPref) {
                    remainingSpace = totalPref;
                    int extraSpace = availableWidth - totalPref;
                    for (int i = 0; i < columns; ++i) {
                        // Columns share the extra in proportion to their room above the base.
                        // Example: available 300, totals 200 and 400, and a room of 100 give
                        // 100*100/200 = 50. Integer division can leave a few units unused.
                        int space = (maxWidths[i] - minWidths[i]) * extraSpace / (totalMax - totalPref);
                        minWidths[i] += space;
                        remainingSpace += space;
                    }
                } else {
                    remainingSpace = totalPref;
                }
                // Third pass, stretch columns for preferred width where possible
                if (availableWidth > totalMax && totalGiven > totalPref) {
                    int extraSpace = availableWidth - totalMax;
                    for (int i = 0; i < columns; ++i) {
                        if (fixed[i])
                            continue;
                        // Reached only when the available width exceeds every max. Non-fixed
                        // columns then grow by their preferred share.
                        int space = prefWidths[i] * extraSpace / totalGiven;
                        remainingSpace += space;
                        minWidths[i] += space;
                    }
                }
            }
            // If a table width is set, spread the rest evenly over all columns
            if (attrs.getFlag(CellAttributes.WIDTH, true) && totalGiven > 0 && availableWidth > remainingSpace) {
                int extraSpace = (availableWidth - remainingSpace) / columns;
                for (int i = 0; i < columns; i++) {
                    minWidths[i] += extraSpace;
                    remainingSpace += extraSpace;
                }
            }
            width = remainingSpace + leftSpace + rightSpace;
            leftPad = attrs.getInt(CellAttributes.MARGIN + 3, maxWidth);
            rightPad = attrs.getInt(CellAttributes.MARGIN + 1, maxWidth);
            if (!isFix && attrs.getKind(CellAttributes.MARGIN + 3) == CellAttributes.AUTO  && attrs.getKind(CellAttributes.MARGIN + 1) == CellAttributes.AUTO ) {
                // Center table if horizontal margins are specified as auto
                leftPad = rightPad = (maxWidth - leftSpace - rightSpace - remainingSpace) / 2;
                width += leftPad + rightPad;
            }
            // Now place the children
            HtmlBox[] currentRow = new HtmlBox[columns];
            int baseHeight = 0;
            int lastColumn = 0;
            int lastRow = 0;
            int x = leftPad;
            // grid is reused here for the rows each placed cell still covers.
            for (int i = 0; i < grid.length(); i++)
                grid.setCharAt(i, (char) 0);
            clearLayout();
            // Each char describes one row. The value of the char is the height
            StringBuffer rowHeights = new StringBuffer();
            // rowWeight holds, per column, the height that earlier rows already give a spanning
            // cell.
            int[] rowWeight = new int[columns];
            for (int i = 0; i < cellCount; ++i) {
                HtmlBox child = (HtmlBox) children.elementAt(insertIndex + i);
                resetChild(child);
                if (lastRow != cellRow[i]) {
                    // At row boundary, align the row, adjust all tracking data
                    int incr = collapseSpans(currentRow, grid, rowWeight);
                    baseHeight += incr;
                    // Row heights are kept as chars, so each must fit in 0..65535.
                    rowHeights.append((char) incr);
                    x = leftPad;
                    lastRow = cellRow[i];
                    lastColumn = 0;
                }
                // Skipped columns, including those held by spans from rows above, still advance x.
                while (lastColumn < cellColumn[i]) {
                    x += minWidths[lastColumn];
                    lastColumn++;
                }
                // Put down the cell, and notify it of its own size
                currentRow[lastColumn] = child;
                rowWeight[lastColumn] = 0;
                child.setX( leftSpace + x);
                child.setY( topPadding + baseHeight);
                // This local shadows the width field inside the loop only; setWidth below uses the
                // field.
                int width = 0;
                for (int k = 0; k < cellColspan[i]; k++) {
                    width += minWidths[lastColumn + k];
                    grid.setCharAt(lastColumn + k, (char) cellRowspan[i]);
                }
                child.layoutAt( width, (Path) null, false);
                lastColumn += cellColspan[i];
                x += width;
            }
            rowHeights.append((char) collapseSpans(currentRow, grid, rowWeight));
            int y = 0;
            for (int i = 0; i < rowHeights.length(); y += rowHeights.charAt(i), i++)
                if (i < insertIndex) {
                    HtmlBox row = (HtmlBox) children.elementAt(i);
                    row.originX = row.originY = 0;
                    row.width = remainingSpace;
                    row.height = rowHeights.charAt(i);
                    row.setBounds(0, y, remainingSpace, rowHeights.charAt(i));
                    placeChild(row, i);
                }
            height = topPadding + y + bottomPadding;
            setWidth(width);
            setHeight(height);
        } else {
            // Measuring only: minContentWidth gets the sum of minimum widths and maxContentWidth the
            // sum of preferred widths.
            minContentWidth = totalPref;
            maxContentWidth = totalGiven;
        }
    }

    /**
     * Finishes a row. Cells ending here (char 1) are stretched to a common bottom, and every
     * still-taken column drops by one while its weight grows by the row height. Example: a rowspan
     * 2 cell 50 tall beside 20-tall cells gives a row height of 20 and a weight of 20. In the next
     * row, beside 25-tall cells, the height is max(50-20, 25) = 30 and the span cell stays 50.
     */
    private static int collapseSpans(HtmlBox[] row, StringBuffer grid, int[] weights) {
        int baseline = 0;
        for (int i = 0; i < row.length; i++) {
            char c = grid.charAt(i);
            HtmlBox cell = row[i];
            if (c == 1 && cell != null)
                baseline = Math.max(baseline, cell.height - weights[i]);
        }
        for (int i = 0; i < row.length; i++) {
            char c = grid.charAt(i);
            HtmlBox cell = row[i];
            if (c == 1 && cell != null) {
                int oldHeight = cell.height;
                cell.height = baseline + weights[i];
                cell.adjustHeight( cell.height - oldHeight);
                cell.setHeight( cell.baseHeight + cell.height - oldHeight);
                row[i] = null;
            }
            if (c > 0) {
                grid.setCharAt(i, (char) (c - 1));
                weights[i] += baseline;
            }
        }
        return baseline;
    }
}
