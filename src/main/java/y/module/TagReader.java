/*
 * Scans an XmlTokenizer's tokens to find tags and collect their quoted attributes into Properties.
 * A tag name is the token right after a "<" token, and its attributes are read as name, "=",
 * quoted value until ">" closes the tag. Every method moves the same tokenizer forward, so each
 * call resumes where the previous one stopped. A token read that throws is ignored, and the
 * variable keeps its previous token.
 */
package y.module;

import java.util.Properties;

/**
 *  Reads Tags and their attributes from an XmlTokenizer.
 */
class TagReader {

  private static int defaultLimit = 5;
  
  /**
   *  Skips to the specified tag and returns its attributes,
   *  null if no such Tag could be found
   */
  public static Properties findTagProperties (XmlTokenizer xtok, String name) {
    String nextTag = "";
    
    // Each pass skips to the next "<" and takes the token after it as the tag name, so for tokens
    // "<","A",">","<","B" and name "B" the second pass stops on "B".
    while (xtok.hasMoreTokens() && !nextTag.equals(name)) 
    {
      while (xtok.hasMoreTokens() && !nextTag.equals("<")) 
      {
        try {nextTag = xtok.nextToken();} catch (Exception e) {}
      }
      		  
      try {nextTag = xtok.nextToken();} catch (Exception e) {}
    }
    
    // The loop also stops when tokens run out, so this check decides between found and null.
    if (nextTag.equals(name)) 
    {
      Properties p = new Properties();
      // Leaves the tokenizer just past the found tag's ">".
      readAttributes(xtok, p);
      return p;
    }
    return null;
  }
  
  /**
   *  Returns the text read up to the specified Tag, null if no such Tag could be found 
   */
  public static String readTagText (XmlTokenizer xtok, String tagname) {
    StringBuffer tText = new StringBuffer();
    String nextTag = "";
    
    // Collects every token except "<", including the names of tags that do not match.
    while (xtok.hasMoreTokens() && !nextTag.equals(tagname)) {
      while (xtok.hasMoreTokens() && !nextTag.equals("<")) {
        try {nextTag = xtok.nextToken();} catch (Exception e) {}
        // Skips appending "<", and the loop condition then ends the inner loop.
        if (nextTag.equals("<")) continue;
        tText.append(nextTag);
      }
      try {nextTag = xtok.nextToken();} catch (Exception e) {}
      if (!nextTag.equals(tagname)) tText.append(nextTag);
    }
    
    if (nextTag.equals(tagname)) 
    { 
      String name = "";
      Properties p = new Properties();
      // Reads name and value pairs until either quoted read returns null, which happens on ">" or
      // at the end of the tokens.
      for (;;)
      {
        name = readQuotedValue(xtok);
        if (name == null) break;
        for (; xtok.hasMoreTokens() && !nextTag.equals("=");) 
        {
          try 
          {
            nextTag = xtok.nextToken();  
          } 
          catch (Exception e) 
          {
          }
        }
        String value = readQuotedValue(xtok);
        if (value == null) break;
        p.setProperty(name,value);  
      }
      return tText.toString();
    }
    return null;
  }
  
  /**
   * Advances past the next "<", returns the following token as the tag name and fills p with that
   * tag's attributes.
   */
  public static String readTagName (XmlTokenizer xtok, Properties p) 
  {
    String tagName = "";
    String nextTag = "";
    while (xtok.hasMoreTokens() && !nextTag.equals("<"))
    {
      try {nextTag = xtok.nextToken();} catch (Exception e) {}
    }
    
    // False both when no "<" was found and when "<" is the last token, so null is returned.
    if (xtok.hasMoreTokens()) {
      try {tagName = xtok.nextToken();} catch (Exception e) {}
    } else {
      return null;
    }
    readAttributes(xtok,p);
    return tagName;
  }
  
  private static void readAttributes (XmlTokenizer xtok, Properties p) {
    while (xtok.hasMoreTokens()) 
    {
      // Starting with a whitespace token forces the skip loop to read at least one token.
      String name = "\n";      
      while (xtok.hasMoreTokens() && 
             ((name.equals("\t")) || 
              (name.equals("\n")) || 
              (name.equals("\r")) || 
              (name.equals(" "))  || 
              (name.equals("\f"))))
      {
        try {name = xtok.nextToken();} catch (Exception e) {}
      }
      
      if (name.equals(">")) return;
      String attributeName = name;
      
      if (!xtok.hasMoreTokens()) return;
      // Tokens between the attribute name and "=" are skipped, and ">" here means the tag ends
      // without a value.
      for (; xtok.hasMoreTokens() && !name.equals("=") && !name.equals(">");) 
      {
        try {name = xtok.nextToken();} catch (Exception e) {}
      }
      
      if (name.equals(">")) return;
      // An unquoted value that runs to the tag's end leaves the attribute out.
      String value = readQuotedValue(xtok);
      if (value == null) return;
      p.setProperty(attributeName,value);
    }
  }
  
  /**
   *  Reads a quoted value; returns null if the tag ends before
   *  an opening quote is found
   */
  private static String readQuotedValue (XmlTokenizer xtok) 
  {
    String nextTag = "";
    String qval = "";
    
    // Looks for the opening quote, and ">" before it returns null.
    while (xtok.hasMoreTokens() && !nextTag.equals("\""))
    {
      try 
      {
        nextTag = xtok.nextToken();
      } 
      catch (Exception e) 
      {
      }
      if (nextTag.equals(">")) return null;
    }
    
    nextTag = "";
    // Joins the tokens up to the closing quote, so "\"","a"," ","b","\"" gives "a b". If the
    // tokens run out first, the text gathered so far is returned.
    while (xtok.hasMoreTokens() && !nextTag.equals("\"")) 
    {
      try 
      {
        nextTag = xtok.nextToken();
      }
      catch (Exception e) 
      {
        // A failed read appends nothing and the loop tries again.
        continue;
      }
      if (!nextTag.equals("\""))
      {
        qval += nextTag;
      }
    }
    return qval;
  }
}
