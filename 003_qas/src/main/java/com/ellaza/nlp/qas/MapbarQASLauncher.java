package com.ellaza.nlp.qas;

import com.ellaza.util.common.CSVParserUtil;
import com.ellaza.util.common.StringUtil;
import com.ellaza.util.io.FileIterator;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class MapbarQASLauncher {
	
	public MapbarQASLauncher() {
	}

	public static void main(String[] args) throws Exception {
		// Input and output are both GBK. Each input line is a CSV record whose first field is the
		// default area and whose second is the query.
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(args[1]),"GBK"));
		FileIterator fi = new FileIterator(args[0], "GBK");
		try {
			while(fi.hasNext()) {
				String line = fi.next();
				// Blank lines are skipped. The original line is echoed before its results, so output
				// groups stay aligned with the input.
				if(StringUtil.isEmpty(line)) {continue;}
				bw.write(line);bw.newLine();
				String[] sentences = CSVParserUtil.split(line);
				// A line with fewer than two CSV fields throws here and aborts the whole run; what was
				// written before it is kept.
				QASResult r = MapbarQAS.analysis(sentences[1], sentences[0]);
				if(r!=null) {
					ArrayList<String> list = r.toStringResult();
					for(int i=0;list!=null &&  i<list.size();i++) {
						bw.write(list.get(i));bw.newLine();
					}
				}
				
			}
		} finally {
			fi.close();
			bw.close();
		}
	}
}
