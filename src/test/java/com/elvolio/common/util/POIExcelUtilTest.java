/*
 * Tests POIExcelUtil in both directions. createSheetAndRow writes a header row plus one row per
 * bean into an .xls workbook, taking fields by the column keys. readExcelFile reads an .xlsx file
 * back into maps keyed by the given keys. The read test builds its own file with mixed text and
 * numeric cells on two sheets, so the expected strings show how each cell type becomes text.
 */
package com.elvolio.common.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class POIExcelUtilTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Fields are package-private and have no getters, so createSheetAndRow must get at them
	 * without accessors; ExcelViewTest reuses this class.
	 */
	public static class Fruit {
		int qty;
		String name;

		public Fruit(String name, int qty) {
			this.name = name;
			this.qty = qty;
		}
	}

	@Test
	public void createSheetAndRowWritesHeadAndBeansInColumnOrder() {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFCellStyle style = workbook.createCellStyle();
		List<Object> beans = Arrays.<Object>asList(new Fruit("apple", 3), new Fruit("pear", 5));
		POIExcelUtil.createSheetAndRow(beans, new String[] {"Name", "Qty"}, new String[] {"name", "qty"}, workbook, "fruit", style, null);

		HSSFSheet sheet = workbook.getSheet("fruit");
		assertEquals("Name", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("Qty", sheet.getRow(0).getCell(1).getStringCellValue());
		// The style passed in is the one set on the header cells.
		assertEquals(style, sheet.getRow(0).getCell(1).getCellStyle());
		assertEquals("apple", sheet.getRow(1).getCell(0).getStringCellValue());
		// The int field comes back as a numeric cell, and a delta of 0 demands an exact value.
		assertEquals(3, sheet.getRow(1).getCell(1).getNumericCellValue(), 0);
		assertEquals("pear", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals(5, sheet.getRow(2).getCell(1).getNumericCellValue(), 0);
	}

	private static void addRow(Sheet sheet, String name, Object qty) {
		// Rows are added without gaps, so the physical row count is the next free index; e.g. the
		// fourth addRow on a sheet lands on row 3.
		Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
		row.createCell(0).setCellValue(name);
		// A Double makes a numeric cell and anything else a text cell, which lets the qty column
		// mix the text "3" with the number 5.0.
		if (qty instanceof Double) {
			row.createCell(1).setCellValue((Double) qty);
		} else {
			row.createCell(1).setCellValue((String) qty);
		}
	}

	private static Map<String, String> map(String name, String qty) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", name);
		map.put("qty", qty);
		return map;
	}

	@Test
	public void readExcelFileReadsTextAndNumberCellsFromStartRow() throws Exception {
		XSSFWorkbook workbook = new XSSFWorkbook();
		Sheet first = workbook.createSheet("first");
		addRow(first, "name", "qty");
		addRow(first, "apple", "3");
		addRow(first, "pear", 5.0);
		addRow(first, "plum", 2.5);
		// A cell beyond the two keys is added, and the expected maps hold only name and qty.
		first.getRow(1).createCell(2).setCellValue("past the keys");
		Sheet second = workbook.createSheet("second");
		addRow(second, "name", "qty");
		addRow(second, "kiwi", 7.0);
		File file = folder.newFile("fruit.xlsx");
		try (OutputStream out = new FileOutputStream(file)) {
			workbook.write(out);
		}
		String[] keys = {"name", "qty"};

		List<Map<String, String>> expected = new ArrayList<Map<String, String>>();
		expected.add(map("apple", "3"));
		// Text "3" stays "3", numeric 5.0 reads as "5" and 2.5 as "2.5"; the header row 0 is left
		// out by the start row 1.
		expected.add(map("pear", "5"));
		expected.add(map("plum", "2.5"));
		assertEquals(expected, POIExcelUtil.readExcelFile(file, 1, keys));
		// The four-argument form reads the second sheet after its header, giving only kiwi, with
		// numeric 7.0 read as "7".
		assertEquals(Arrays.asList(map("kiwi", "7")), POIExcelUtil.readExcelFile(file, 1, 1, keys));
	}

	@Test(expected = RuntimeException.class)
	public void readExcelFileThrowsWhenTheFileIsNoXlsx() throws Exception {
		// An empty file is not a workbook, so reading it must end in a RuntimeException.
		POIExcelUtil.readExcelFile(folder.newFile("empty.xlsx"), 0, new String[] {"name"});
	}
}
