/*
 * Keeps an editable copy of the environment configuration XML in the app's internal files
 * directory, and reads and rewrites that copy. init saves the context in a static field. It then
 * copies the bundled raw resource into the files directory, but only if no copy exists yet, and
 * parses that copy with SaxEnvConfigXml into an Environment. writeEnvConfigXml overwrites the copy
 * in the same layout the parser reads back, using the context saved by init, so init has to run
 * first.
 */
package com.syterio.android.business.controls.environment;

import android.content.Context;
import android.util.Xml;

import com.syterio.android.business.R;
import com.zhy.http.okhttp.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xmlpull.v1.XmlSerializer;

public class EnvConfigLoader {

    // 基础过程：在工程中准备一份配置文件，拷贝到可读写的文件夹。
    //          然后使用 Sax方式加载，修改后保存更新文件。
    public static String FileName = "environment_config.xml";
    /**
     * Shared between init, which sets it, and writeEnvConfigXml, which reads the files directory
     * from it.
     */
    private static Context mContext;

    /**
     * Copying comes before reading because readEnvConfigXML opens the file from the files
     * directory, never the raw resource; the result is an empty Environment if parsing fails.
     */
    public static Environment init(Context context) {
        mContext = context;

        copyConfig(context, FileName);
        return readEnvConfigXML(context);
    }

    private static void copyConfig(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // An existing copy is kept as is, so values saved by writeEnvConfigXml survive later calls
        // to init and the raw resource is only used the first time.
        if (file.exists()){
            return;
        }

        InputStream is = null;
        FileOutputStream os = null;
        try {
            int length = 0;
            is = context.getResources().openRawResource(R.raw.environment_config);
            file = new File(context.getFilesDir(), fileName);
            os = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            // read returns up to 1024 bytes per call and -1 at end of stream; a 2500-byte resource
            // is copied as 1024, 1024 and 452 bytes.
            while ((length = is.read(buffer)) != -1) {
                os.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // Failures are only printed, so init still goes on to read whatever file is present.
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * env starts as an empty Environment and is replaced only after parse completes, so any
     * exception yields empty lists and an empty current name instead of null.
     */
    private static Environment readEnvConfigXML(Context context) {
        Environment env = new Environment();
        InputStream inputStream = null;
        try {
            inputStream = context.openFileInput(FileName);
            // 创建解析器工厂
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // 获得解析器
            SAXParser parser = spf.newSAXParser();
            // 得到解读器
            SaxEnvConfigXml saxEnvConfigXml = new SaxEnvConfigXml();
            // 解析
            parser.parse(inputStream, saxEnvConfigXml);
            // 获取数据
            env = saxEnvConfigXml.getEnvironment();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return env;
    }

    /**
     * Truncates and rewrites the whole file, returning false on any exception and true otherwise.
     * Every entry becomes an element named by its title, so a title must be a legal XML name, and
     * only DEV, TEST, PRE and PRD titles are read back by SaxEnvConfigXml.
     */
    public static boolean writeEnvConfigXml(Environment mEnvironment){
        String lineSeparator = System.getProperty("line.separator");

        FileOutputStream os = null;
        try {
            File ev = new File(mContext.getFilesDir(), FileName);
            os = new FileOutputStream(ev);
            XmlSerializer xs = Xml.newSerializer();//返回一个串行器
            xs.setOutput(os, "utf-8");//设置序列化目的地
            // Declares the document as UTF-8 and standalone, matching the encoding passed to
            // setOutput.
            xs.startDocument("utf-8",true);

            // The serializer adds no indentation, so separators are written as text to keep one
            // element per line.
            changeLine(xs, lineSeparator);

            xs.startTag(null, "xml");
            changeLine(xs, lineSeparator);
            {
                xs.startTag(null, "Environment");
                xs.text(mEnvironment.getCurrEnvironment());
                xs.endTag(null, "Environment");
                changeLine(xs, lineSeparator);
            }
            {
                xs.startTag(null, "ServerURL");
                changeLine(xs, lineSeparator);
                for(EnvConfig env : mEnvironment.getServerURLs()) {
                    xs.startTag(null, env.getConfigTitle());
                    xs.text(env.getConfigValue());
                    xs.endTag(null, env.getConfigTitle());
                    changeLine(xs, lineSeparator);
                }
                xs.endTag(null, "ServerURL");
                changeLine(xs, lineSeparator);
            }
            {
                xs.startTag(null, "ServerH5URL");
                changeLine(xs, lineSeparator);
                for(EnvConfig env : mEnvironment.getServerH5URLs()) {
                    xs.startTag(null, env.getConfigTitle());
                    xs.text(env.getConfigValue());
                    xs.endTag(null, env.getConfigTitle());
                    changeLine(xs, lineSeparator);
                }
                xs.endTag(null, "ServerH5URL");
                changeLine(xs, lineSeparator);
            }
            xs.endTag(null, "xml");
            changeLine(xs, lineSeparator);
            xs.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Writes the separator as a text node. An IOException is logged and swallowed here, so a
     * failed line break does not abort writeEnvConfigXml.
     */
    public static void changeLine(XmlSerializer xs, String lineSeparator){
        // 换行
        try {
            xs.text(lineSeparator);
        } catch (IOException e) {
            L.e(e.getMessage());
        }
    }

}
