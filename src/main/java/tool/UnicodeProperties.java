package tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

// Properties read as UTF-8 text, so a .lang file holds any language's text as it is
public class UnicodeProperties extends Properties {
  public synchronized void load(InputStream inStream) throws IOException {
    // Properties reads a byte stream as ISO 8859-1; this decodes UTF-8 instead.
    load(new InputStreamReader(inStream, "UTF-8"));
  }
}
