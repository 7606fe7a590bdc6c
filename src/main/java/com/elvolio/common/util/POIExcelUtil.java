/*
 * Builds .xls sheets from bean lists by reflection, reads one .xlsx sheet into a list of string
 * maps keyed by column position, and loads a Spring ModelAndView with the data, columns, heads,
 * file name and sheet names for an Excel download. When writing, createSheetAndRow runs
 * createSheet, then createColumnLabel on row 0, then createRow from row 1, so the header row is
 * never overwritten by data.
 */
package com.elvolio.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.servlet.ModelAndView;

public class POIExcelUtil {
	/**
	 * Values stored under the "dataType" model key, so the multi-sheet map shape and the
	 * single-list shape can be told apart.
	 */
	public static final String EXCEL_DATATYPE_MAPLIST = "excelMapListType";
	public static final String EXCEL_DATATYPE_LIST = "excelListType";
	

	/**
	 * heads sets both how many columns are widened and the header text, while columns picks, in
	 * order, which bean fields fill each data row.
	 */
	public static void createSheetAndRow(List<Object> beanList, String[] heads, String[] columns, HSSFWorkbook workbook, String sheetName, HSSFCellStyle style, Integer sheetNum) {
		HSSFSheet sheet = createSheet(workbook, sheetName, heads, sheetNum);
		createColumnLabel(sheet, heads, style);
		createRow(sheet, beanList, columns);
	}
	
	public static HSSFSheet createSheet(HSSFWorkbook workbook, String sheetName, String[] column, Integer sheetNum) {
		HSSFSheet sheet = workbook.createSheet();
		// This names the sheet at index sheetNum, or index 0 when null, so sheetNum must be the
		// index of the sheet just created.
		workbook.setSheetName(sheetNum == null ? 0 : sheetNum, sheetName);
		for (int i = 0; i < column.length; i++) {
			// Width is in 1/256ths of a character, so 7680 is 30 characters.
			sheet.setColumnWidth(i, 7680);
		}
		return sheet;
	}
	
	public static void createColumnLabel(HSSFSheet sheet, String[] column, HSSFCellStyle style) {
		HSSFRow firstRow = sheet.createRow(0);
		for (int i = 0; i < column.length; i++) {
			HSSFCell cell = firstRow.createCell(i);
			cell.setCellStyle(style);
			cell.setCellValue(column[i]);
		}
	}

	/**
	 * 리스트를 이용하여서 row 생성  
	 * (Bean Dependent)
	 * @param sheet
	 * @param beanList
	 * @param columns 
	 */
	public static void createRow(HSSFSheet sheet, List<Object> beanList, String[] columns) {
		int rowIdx = 0;
	    for (Object obj : beanList) {
	    	int columnIdx = 0;
	        // Pre-increment puts the first bean on row 1, below the header.
	        HSSFRow row = sheet.createRow(++rowIdx);
	        HSSFCell cell = row.createCell(0);
	        
	        Class classObj = obj.getClass();
	        // getDeclaredFields returns only this class's own fields, so inherited fields never
	        // match a column.
	        Field[] dFields = classObj.getDeclaredFields();

	        for (String column : columns) {
	        	for (Field field : dFields) {
	                field.setAccessible(true);
	                try {
	                    // The columns order drives cell order; a column with no matching field
	                    // writes nothing and does not advance columnIdx, so for {"id","x","name"}
	                    // with no field x, id lands in cell 0 and name in cell 1.
	                    if (column.equals(field.getName())) {
	                    	cell = row.createCell(columnIdx++);
	                    
	                        Class fieldType = field.getType();
	                        
	                        // Only primitive int and String fields get a value; a field of any
	                        // other type leaves its cell empty.
	                        if(fieldType.equals(Integer.TYPE)){
	                        	cell.setCellValue((int) field.get(obj));
	                        }
	                        if(fieldType.equals(String.class)){
	                        	cell.setCellValue((String) field.get(obj));
	                        }
	                    }
	                } catch (Exception ex) {
	                	// A failing field is printed and skipped, and the rest of the row is still
	                	// written.
	                	ex.printStackTrace();
	                }
	            }
	        }
	    }
	}
	
	public static List<Map<String, String>> readExcelFile(File file, int startRow, String[] keys) {
		return readExcelFile(file, 0, startRow, keys);
	}
	
	/**
	 * startSheet is a zero-based sheet index, and each map uses the keys entry at the same
	 * position as the cell's column.
	 */
	public static List<Map<String, String>> readExcelFile(File file, int startSheet, int startRow, String[] keys) {
		List<Map<String, String>> resultListMap = new ArrayList<Map<String, String>>();
		// Only the XSSF (.xlsx) format is parsed here. The stream and the workbook are closed on
		// success and on failure, and a failure is thrown on to the caller.
		try (FileInputStream inputStream = new FileInputStream(file);
				XSSFWorkbook workbook = new XSSFWorkbook(inputStream)) {
			XSSFSheet sheet = workbook.getSheetAt(startSheet);
			Iterator<Row> rowIterator = sheet.iterator();
			int rowCount = 0;
			DataFormatter formatter = new DataFormatter();
			
			while (rowIterator.hasNext()) {
				boolean addFlag = false;
				
				// rowCount counts rows the iterator returns, not sheet row numbers; rows before
				// startRow give empty maps that are dropped below, so startRow 1 skips a header
				// row.
				if(rowCount >= startRow) addFlag = true;
				
				Row row = rowIterator.next();
				Iterator<Cell> cellIterator = row.cellIterator();
				Map<String, String> rowMap = new HashMap<String, String>();
				
				while (cellIterator.hasNext()) {
					Cell cell = cellIterator.next();
					switch (cell.getCellType()) {
					case Cell.CELL_TYPE_NUMERIC:
					case Cell.CELL_TYPE_STRING:
					case Cell.CELL_TYPE_BLANK:
						if(addFlag) {
							// Cells at or past keys.length are ignored, so with three keys, a cell
							// in column 3 is left out.
							if(keys.length > cell.getColumnIndex()) {
								// A number cell comes back as its text, so 5 gives "5" and
								// 2.5 gives "2.5".
								rowMap.put(keys[cell.getColumnIndex()], formatter.formatCellValue(cell));
							}
						}
						break;
					default: break;
					}
				}
				
				// A row whose cells are all formulas or booleans yields no entries and is dropped,
				// while a row of blank cells keeps "" values and is kept.
				if(rowMap.size() > 0) {
					resultListMap.add(rowMap);
				}
				rowCount++;
			}
		} catch (Exception ex) {
			// Checked I/O and format errors reach the caller unchecked.
			throw new RuntimeException(ex);
		}
		return resultListMap;
	}

	/**
	 * ExcelView로 파일 보내주는 함수(multi sheet용)
	 * @param modelAndView
	 * @param fileName
	 * @param data Map<String, List<?>> data
	 * @param columns Map<String, String[]> columns
	 * @param heads
	 * @param sheetNames
	 */
	public static void downloadExcel(ModelAndView modelAndView, String fileName, Map<String, List<?>> data, Map<String, String[]> columns, Map<String, String> heads, String[] sheetNames) {
		// data and columns are maps that each hold one entry per sheet, while sheetNames gives the
		// sheet names.
		modelAndView.addObject("dataType",EXCEL_DATATYPE_MAPLIST);

        modelAndView.addObject("data", data);

        modelAndView.addObject("columns", columns);
        modelAndView.addObject("head", heads);

        modelAndView.addObject("filename", fileName);
        modelAndView.addObject("sheetName", sheetNames);
	}
	
	/**
	 * ExcelView로 파일 보내주는 함수(single sheet용)
	 * @param modelAndView
	 * @param fileName
	 * @param data List<?> data
	 * @param columns String[] columns
	 * @param heads
	 * @param sheetName
	 */
	public static void downloadExcel(ModelAndView modelAndView, String fileName, List<?> data, String[] columns, String[] heads, String sheetName) {
		// Same model keys as the multi-sheet overload, but holding one list, one column array and
		// one sheet name.
		modelAndView.addObject("dataType",EXCEL_DATATYPE_LIST);

        modelAndView.addObject("data", data);

        modelAndView.addObject("columns", columns);
        modelAndView.addObject("head", heads);

        modelAndView.addObject("filename", fileName);
        modelAndView.addObject("sheetName", sheetName);
	}
}
