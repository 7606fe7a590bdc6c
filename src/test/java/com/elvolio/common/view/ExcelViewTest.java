/*
 * Renders ExcelView through a ModelAndView that POIExcelUtil.downloadExcel fills, then parses the
 * bytes from the mock response back into an HSSFWorkbook. One test covers the single-sheet list
 * form with a Korean file name. The other covers the map form, with one sheet per name, each with
 * its own column order and header labels looked up by column key.
 */
package com.elvolio.common.view;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

import com.elvolio.common.util.POIExcelUtil;
import com.elvolio.common.util.POIExcelUtilTest.Fruit;

public class ExcelViewTest {
	/**
	 * JUnit creates a new test object for each method, so this view and response never carry state
	 * from one test to another.
	 */
	private final ModelAndView modelAndView = new ModelAndView(new ExcelView());
	private final MockHttpServletResponse response = new MockHttpServletResponse();

	private HSSFWorkbook render() throws Exception {
		modelAndView.getView().render(modelAndView.getModel(), new MockHttpServletRequest(), response);
		// The response must carry the Excel MIME type before its body is parsed as .xls.
		assertEquals("application/vnd.ms-excel", response.getContentType());
		return new HSSFWorkbook(new ByteArrayInputStream(response.getContentAsByteArray()));
	}

	private static void assertRow(HSSFSheet sheet, int row, String name, Object qty) {
		// Cells are compared through toString so that text and numeric cells share one helper; a
		// numeric 3 prints as "3.0", as the Double arguments show.
		assertEquals(name, sheet.getRow(row).getCell(0).toString());
		assertEquals(qty.toString(), sheet.getRow(row).getCell(1).toString());
	}

	@Test
	public void singleSheetIsSentAsNamedAttachment() throws Exception {
		List<Fruit> fruit = Arrays.asList(new Fruit("apple", 3), new Fruit("pear", 5));
		// In this overload the column keys come before the header labels.
		POIExcelUtil.downloadExcel(modelAndView, "과일", fruit, new String[] {"name", "qty"}, new String[] {"Name", "Qty"}, "fruit");

		HSSFWorkbook workbook = render();
		// The Korean name reaches the header URL-encoded in UTF-8, with .xls appended before
		// encoding.
		assertEquals("attachment; filename=\"%EA%B3%BC%EC%9D%BC.xls\"", response.getHeader("Content-Disposition"));
		assertEquals(1, workbook.getNumberOfSheets());
		HSSFSheet sheet = workbook.getSheet("fruit");
		assertRow(sheet, 0, "Name", "Qty");
		assertRow(sheet, 1, "apple", 3.0);
		assertRow(sheet, 2, "pear", 5.0);
	}

	@Test
	public void mapListGivesOneSheetPerName() throws Exception {
		Map<String, List<?>> data = new HashMap<String, List<?>>();
		data.put("red", Arrays.asList(new Fruit("apple", 3)));
		data.put("green", Arrays.asList(new Fruit("kiwi", 7), new Fruit("lime", 2)));
		Map<String, String[]> columns = new HashMap<String, String[]>();
		columns.put("red", new String[] {"name", "qty"});
		columns.put("green", new String[] {"qty", "name"});
		Map<String, String> heads = new HashMap<String, String>();
		heads.put("name", "Name");
		heads.put("qty", "Qty");
		// Sheets follow the order of the name array, not the HashMap's order, so red is sheet 0
		// and green is sheet 1.
		POIExcelUtil.downloadExcel(modelAndView, "fruit", data, columns, heads, new String[] {"red", "green"});

		HSSFWorkbook workbook = render();
		assertEquals("attachment; filename=\"fruit.xls\"", response.getHeader("Content-Disposition"));
		assertEquals(2, workbook.getNumberOfSheets());
		HSSFSheet red = workbook.getSheetAt(0);
		assertEquals("red", red.getSheetName());
		assertRow(red, 0, "Name", "Qty");
		assertRow(red, 1, "apple", 3.0);
		HSSFSheet green = workbook.getSheetAt(1);
		assertEquals("green", green.getSheetName());
		assertRow(green, 0, "Qty", "Name");
		// The green sheet lists qty first, so its numeric cell sits in column 0 and assertRow's
		// name slot gets "7.0".
		assertRow(green, 1, "7.0", "kiwi");
		assertRow(green, 2, "2.0", "lime");
	}
}
