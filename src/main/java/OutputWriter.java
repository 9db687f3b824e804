/*
 * Writes a list of strings, one per line, into a numbered file under the output directory, taking
 * the number from a counter file and storing the next one back. The file names are static, so
 * every instance shares them.
 */
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

public class OutputWriter
{

	private static String nextCounterFile = "nr.txt";

	private static String outputFile = "output";

	private static String outputDir = "output//";

	public OutputWriter()
	{
		// Constructor
	}

	public OutputWriter(String outputFile_arg)
	{
		OutputWriter.outputFile = outputFile_arg;
	}

	/**
	 * With "7" in the counter file and outputFile "output", the target becomes "output7.txt" and
	 * "8" is written back.
	 */
	private void renewOutputNr()
	{
		InputReader reader = new InputReader();
		String nr = reader.readNextOutputFileNr(OutputWriter.nextCounterFile);
		OutputWriter.outputFile = OutputWriter.outputFile + nr + ".txt";
		writeNextOutputFileNr(String.valueOf(Integer.parseInt(nr) + 1));
	}

	public void writeNextOutputFileNr(String id)
	{
		try
		{
			FileWriter aFileWriter = new FileWriter(nextCounterFile);
			aFileWriter.write(id);
			aFileWriter.close();
		}
		catch (Exception e)
		{
			System.err.println("Error during writeNextOutputFileNr");
		}
	}

	/**
	 * Every element of the list must be a String, or the cast fails and the exception is printed.
	 */
	public void print_output(ArrayList output_motif)
	{        
		try
		{
			renewOutputNr();
			BufferedWriter out = new BufferedWriter(new FileWriter(outputDir + outputFile));

			for (int i = 0; i < output_motif.size(); i++)
			{
			    String pattern = (String)output_motif.get(i);
			    out.write(pattern); 
				out.newLine();
			}
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public String getFile()
	{
		return outputFile;
	}

}
