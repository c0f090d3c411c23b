/**
 * Looks up texts by index, loading the whole table from the "/t" resource on the first call to get
 * while texts is still null.
 */
final class Strings
{
   static String[] texts;

   static String get(int id)
   {
      if (texts == null)
      {
         load();
      }
      return texts[id];
   }

   // "/t": one text per line, ISO-8859-1, line i is text i, '\n' ends every line
   static void load()
   {
      byte[] data = GameHelper.readResource("/t", null);
      // The first pass counts newlines to size the array, so any bytes after the last newline form
      // no text.
      int count = 0;
      for (int i = 0; i < data.length; ++i)
      {
         if (data[i] == '\n')
         {
            ++count;
         }
      }
      texts = new String[count];
      char[] chars = new char[data.length];
      int length = 0;
      count = 0;
      for (int i = 0; i < data.length; ++i)
      {
         if (data[i] == '\n')
         {
            texts[count++] = new String(chars, 0, length);
            length = 0;
         }
         else
         {
            // Masking with 255 keeps bytes above 127 positive, so byte -23 becomes char 233.
            chars[length++] = (char)(data[i] & 255);
         }
      }
   }
}
