import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.elvolio.common.helper.FileFinder;
import com.elvolio.common.helper.LogHelper;
import com.elvolio.common.util.POIExcelUtil;

/**
 * Finds the files under DIR whose names match GLOB, writes their names and sizes to example.xls
 * and prints a line for each file.
 * Usage: java -cp "target/classes:target/dependency/*" examples/Example.java DIR GLOB
 */
public class Example {
	public static class FileRow {
		String name;
		int size;

		FileRow(String name, int size) {
			this.name = name;
			this.size = size;
		}
	}

	public static void main(String[] args) throws Exception {
		// args[0] is the directory to walk and args[1] the glob. Fewer than two arguments throws
		// ArrayIndexOutOfBoundsException.
		FileFinder finder = new FileFinder(args[1]);
		Files.walkFileTree(Paths.get(args[0]), finder);

		List<Object> rows = new ArrayList<Object>();
		LogHelper log = new LogHelper();
		for (Path path : finder.getResultPaths()) {
			long size = Files.size(path);
			rows.add(new FileRow(path.toString(), (int) size));
			log.append(path + " " + size + " bytes");
		}

		HSSFWorkbook workbook = new HSSFWorkbook();
		// Head labels and field names pair by position, so "File" heads the name field and "Size"
		// the size field.
		POIExcelUtil.createSheetAndRow(rows, new String[] {"File", "Size"}, new String[] {"name", "size"},
				workbook, "files", workbook.createCellStyle(), null);
		try (OutputStream out = new FileOutputStream("example.xls")) {
			workbook.write(out);
		}
		log.append(rows.size() + " files written to example.xls");
		// Each append already ends in a line break, so print rather than println.
		System.out.print(log);
	}
}
