package journal.reader;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.ParseException;

public class Tokenizer
{
	private BufferedReader reader;
	private StringReader lineReader = null;
	private int line = 0;
	private int column = 0;
	private boolean atLeftMargin = true;
	private Token lastToken = null;

	public Tokenizer(Reader reader)
	{
		this.reader  = new BufferedReader(reader);
	}

	/**
	 * A pushed-back token is returned before scanning resumes; null means end of input.
	 */
	public Token nextToken() throws ParseException, IOException {
		if(lastToken != null)
		{
			Token returnToken = lastToken;
			lastToken = null;
			return returnToken;
		}
		// The first line is read before the token is made, so that the token takes its line.
		if(lineReader == null && nextLine())
		{
			return null;
		}
		// The token takes its line, column and margin flag from where scanning starts; a line
		// break met while skipping blanks starts it again on the next line.
		Token token = new Token(column, line, atLeftMargin);
		int ch;
		for(ch = readChar();;ch = readChar())
		{
			if(ch == -1)
			{
				return null;
			}
			// Look for the first character to indicate
			// how we should read the node.
			if(ch == '@') // start token or string
			{
				return eatStringToken(token);
			}
			else if(isHex(ch) || ch == '-') // Start of hex token or a number
			{
				// Only digits, uppercase A-F and a leading '-' start a number; lowercase letters
				// are rejected.
				return eatNumberToken(token, ch);
			}
			else if(ch == '\n')
			{
				// A line break met while skipping makes the next token a start token; later
				// leading spaces do not clear the flag.
				token = new Token(column, line, true);
			}
			else if(ch != ' ')
			{
				// Ignore spaces and UNIX carriage returns but throw
				// and error for anything else not handled above
				throw new ParseException("Could not interpret character " + ch +
						"(" + (char)ch + ")", line);
			}
		}
	}

	/**
	 * Holds one token; a second push before reading drops the first.
	 */
	public void pushToken(Token token) {
		lastToken = token;
	}

	private Token eatNumberToken(Token token, int ch) throws IOException,
		ParseException
	{
		StringBuffer buffer = new StringBuffer();
		Token.Type type = Token.Type.INTEGER_TOKEN;

		// One A-F character makes the token HEX: "2FD0" is HEX, "12345" INTEGER. '-' is kept only
		// as the first character.
		do {
			buffer.append((char)ch);
			if(isHexChar(ch))
			{
				type = Token.Type.HEX_TOKEN;
			}
			ch = readChar();
		}while(isHex(ch));
		verifyWhitespaceOrEndOfLine(ch);
		token.setValue(buffer.toString(), type);
		return token;
	}

	private Token eatStringToken(Token token) throws IOException, ParseException {
		StringBuffer buffer = new StringBuffer();
		// Read the characters one at a time and look for the end
		// indicator '@'.
		int ch;
		for(ch = readChar(); ; ch = readChar())
		{
			// A doubled '@' stands for one literal '@': "@@@ex@@@" yields "@ex@", and "@@" alone
			// yields an empty string.
			if(ch == '@')
			{
				ch = readChar();
				if(ch != '@') {
					break;
				}
				buffer.append('@');
			}
			else if(ch == -1)
			{
				throw new ParseException("Unexpected end of file encountered", line);
			}
			else
			{
				buffer.append((char)ch);
			}
		}
		verifyWhitespaceOrEndOfLine(ch);
		token.setValue(buffer.toString(), (token.isAtLeftMargin() ? Token.Type.START_TOKEN : Token.Type.STRING_TOKEN));
		return token;
	}

	/**
	 * Any Character.isWhitespace character or end of input may end a token, though nextToken skips
	 * only spaces and line breaks.
	 */
	private void verifyWhitespaceOrEndOfLine(int ch) throws ParseException {
		if(!Character.isWhitespace(ch) && ch != -1)
		{
			throw new ParseException("Not a whitespace as expected : " + ch + " '" + (char)ch + "'", line);
		}

	}
	private boolean isHex(int ch) {
		if(!Character.isDigit(ch) && !isHexChar(ch))
		{
			return false;
		}
		return true;
	}

	private boolean isHexChar(int ch) {
		if(ch == 'A' ||
		   ch == 'B' ||
		   ch == 'C' ||
		   ch == 'D' ||
		   ch == 'E' ||
		   ch == 'F')
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the next character or if we have reached the end
	 * of the line, the next character will be '\n'. If we reach
	 * the end of the file, -1 is returned.
	 */
	private int readChar() throws IOException {
		if(lineReader == null)
		{
			if(nextLine())
			{
				return -1;
			}
		}
		int ch = lineReader.read();
		atLeftMargin = false;
		if(ch == -1)
		{
			// The last line yields no trailing '\n'; end of input follows directly.
			if(nextLine())
			{
				return -1;
			}
			ch = '\n';
		}
		// The synthetic '\n' is counted after nextLine reset the column, so later lines start at
		// column 2 and the first at column 1.
		column++;
		return ch;
	}

	/**
	 * @return true if no next line, false otherwise
	 * @throws IOException
	 */
	private boolean nextLine() throws IOException {
		String aLine = reader.readLine();
		if(aLine == null)
		{
			return true;
		}
		lineReader = new StringReader(aLine);
		line++;
		column = 0;
		atLeftMargin = true;
		return false;
	}

	/**
	 * Test method for demonstrating expected operation.
	 */
	private static void testTokenizer(String test)
	{
		Reader reader = new StringReader(test);
		Tokenizer tokenizer = new Tokenizer(reader);
		try
		{
			for(Token token = tokenizer.nextToken(); token != null; token = tokenizer.nextToken())
			{
				System.out.println("Found : " + token);
			}
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void main(String[] args)
	{
		if(args.length == 0)
		{
			testTokenizer("@pv@ 4 @db.have@ 12345 ");
			testTokenizer("123 3245 456 7 ");
			testTokenizer("@a blank in here does not matter@\n");
			testTokenizer("@so\nwhat\nif\nthere\nare\nreturns@\n");
			testTokenizer("@pv@ 7 @db.working@ @@@ex@@@ 1 @ha ha ha@\n");
			testTokenizer("@ex@ 1\n" +
					"@vv@ @db.counter@ @journal@ 2FD005066B82F8949B0E8ADEA6582C74 1\n");
		}
		else
		{
			try
			{
				Tokenizer tokenizer = new Tokenizer(new FileReader(args[0]));
				for(Token token = tokenizer.nextToken(); token != null; token = tokenizer.nextToken())
				{
					System.out.println("Found :" + token);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public int getColumn()
	{
		return column;
	}

	public int getLine()
	{
		return line;
	}
}
