/*
 * Splits newline-separated text into a table of rows and turns the data rows into Catalog and
 * Asset entities. The first line gives the row count; each row starts with a line beginning with
 * '|' and runs up to the next such line, and '§' stands for a line break inside a cell.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;

import java.util.ArrayList;
import java.util.List;

public final class TextTableParser {
	public String rows[][]; //rows[0] is a header row; each row's first line starts with '|'
	public TextTableParser(final String data) {
		final String lines[] = data.split("\n");
		final int rowCount = Integer.parseInt(lines[0]);
		final int colCount = Integer.parseInt(lines[1]);
		final int prevRow = 3;
		int prevCol = 2;
		int prevIdx = 0;
		rows = new String[rowCount][];
		for (int r = prevRow; r < lines.length; r++) {
			// Moves ahead to the next line that starts with '|'; the lines from prevCol up to it
			// form the current row.
			while (lines[r].length() == 0 || lines[r].charAt(0) != '|') {
				r += 1;
			}
			rows[prevIdx] = new String[r - prevCol];
			for (int c = 0; c < rows[prevIdx].length; c++) {
				rows[prevIdx][c] = lines[prevCol + c];
				rows[prevIdx][c] = rows[prevIdx][c].replace('§', '\n');
			}
			rows[prevIdx][0] = rows[prevIdx][0].substring(1);
			prevIdx += 1;
			prevCol = r;
		}
	}

	public final List toEntities () {
		final List list = new ArrayList(rows.length - 1);
		for (int i = 1; i < rows.length; i++) {
			// Column 4 picks the kind: "1" makes a Catalog, "0" makes an Asset, and any other
			// value adds nothing. Row 0 is the header and is skipped.
			if (rows[i][4].equals("1")) {
				final String uniqueId = rows[i][3];
				final String nodeRef = rows[i][2];
				final String title = rows[i][0];
				final String selectedText = rows[i][5];
				final boolean selected = Boolean.parseBoolean(selectedText);
				final Catalog catalog = new Catalog(uniqueId, title, null);
					
				catalog.setId(GuideCompilerHandler.createCatalogCr(uniqueId, nodeRef));
				catalog.setSelected(selected);
				list.add(catalog);
			}
			if (rows[i][4].equals("0")) {
				String uniqueId = rows[i][3];
				String title = rows[i][2];
				final String name = rows[i][0];
				String genres = rows[i][5].trim();
				String[] theme = null;
				if (genres.length() > 0) {
					theme = genres.split(";");
				}
				final Asset asset = new Asset(uniqueId, name, theme, true);
				asset.setId(GuideCompilerHandler.createAssetCr(uniqueId, title + ";" + title + ";" + title));
				list.add(asset);
			}
		}
		return list;
	}

}
