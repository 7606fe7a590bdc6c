package com.elvolio.common.view;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.web.servlet.view.document.AbstractExcelView;

import com.elvolio.common.util.POIExcelUtil;

/**
 * Sends the model that POIExcelUtil.downloadExcel fills as an .xls attachment. The dataType key
 * picks one sheet (EXCEL_DATATYPE_LIST) or one sheet per name with data and columns keyed by
 * sheet name (EXCEL_DATATYPE_MAPLIST).
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class ExcelView extends AbstractExcelView {
	@Override
	protected void buildExcelDocument(Map<String, Object> model, HSSFWorkbook workbook, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// One style is created and shared by every sheet. createSheetAndRow puts it on the header
		// cells.
		HSSFCellStyle style = workbook.createCellStyle();

		// Calling equals on the constant means a missing dataType falls to the single-sheet branch
		// instead of throwing.
		if (POIExcelUtil.EXCEL_DATATYPE_MAPLIST.equals(model.get("dataType"))) {
			Map<String, List<Object>> data = (Map<String, List<Object>>) model.get("data");
			Map<String, String[]> columns = (Map<String, String[]>) model.get("columns");
			Map<String, String> head = (Map<String, String>) model.get("head");
			String[] sheetNames = (String[]) model.get("sheetName");

			// The sheetNames array fixes the sheet order, since the data and columns maps may be
			// hash maps. A name missing from columns throws NullPointerException.
			for (int i = 0; i < sheetNames.length; i++) {
				String[] sheetColumns = columns.get(sheetNames[i]);
				// The header label of each column is looked up by the column name.
				String[] heads = new String[sheetColumns.length];
				for (int j = 0; j < sheetColumns.length; j++) {
					// A column with no entry in head gets a null label.
					heads[j] = head.get(sheetColumns[j]);
				}
				POIExcelUtil.createSheetAndRow(data.get(sheetNames[i]), heads, sheetColumns, workbook, sheetNames[i], style, i);
			}
		} else {
			POIExcelUtil.createSheetAndRow((List<Object>) model.get("data"), (String[]) model.get("head"), (String[]) model.get("columns"),
					workbook, (String) model.get("sheetName"), style, null);
		}

		// The name is URL-encoded so that a non-ASCII file name survives the header.
		String fileName = URLEncoder.encode(model.get("filename") + ".xls", "UTF-8");
		// The test turns "과일" into %EA%B3%BC%EC%9D%BC.xls. URLEncoder writes a space as "+".
		response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
	}
}
