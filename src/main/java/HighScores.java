import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScores
{
	private static HighScores instance;
	
	///////////////////////////
	//Class properties
	private int count1;
	private int count2;
	private int count3;
	
	///////////////////////////////////	
	// Name and highest scores
	public String names1[] = new String[5];
	public String names2[] = new String[5];
	public String names3[] = new String[5];
	public int scores1[] = new int[5];
	public int scores2[] = new int[5];
	public int scores3[] = new int[5];
	
	public int version;
	
	public static final synchronized HighScores open(MIDlet midlet) throws IOException, RecordStoreException
	{
		// Each call replaces the shared instance and reloads from storage.
		return instance = new HighScores(midlet);
	}
	
	private HighScores(MIDlet midlet) throws IOException, RecordStoreException
	{
		// No high scores yet
		this.count1 = this.count2 = this.count3 = 0;
		this.version = 0;
		
		//	Load what we have
		load();
	}

	/**
	 *	Retreive the high scores stored in the record store
	 *
	 */		 
	private final synchronized void load() throws IOException, RecordStoreException
	{
		RecordStore rs = null;
		DataInputStream ds = null;
		try {
			//	Open the record store
			rs = RecordStore.openRecordStore("dotss", true);
			
			//	Check if the record store is empty
			if(rs.getNumRecords() == 0) {
				
				//	Create and add the record for the high scores
				rs.addRecord(null, 0, 0);
			} else {
	
				//	The record store was not empty, so read the high scores from it
				byte[] in;
				// Data order is version, three counts, then name/score string pairs for list 1, 2
				// and 3, matching save().
				if((in = rs.getRecord(1)) != null) {
				
					//	Reconstruct all the variables
					ds = new DataInputStream(new ByteArrayInputStream(in));
					this.version = ds.readInt();
					// Counts above 5 overflow the five-slot arrays with an
					// ArrayIndexOutOfBoundsException.
					int i = this.count1 = ds.readInt();
					int i2 = this.count2 = ds.readInt();
					int i3 = this.count3 = ds.readInt();
					int j = 0;
					while(i-- > 0) {
						this.names1[j] = ds.readUTF();
						// Scores are stored as UTF text, so a malformed record throws
						// NumberFormatException here.
						this.scores1[j++] = Integer.parseInt(ds.readUTF());
					}
					int j2 = 0;
					while(i2-- > 0) {
						this.names2[j2] = ds.readUTF();
						this.scores2[j2++] = Integer.parseInt(ds.readUTF());
					}
					int j3 = 0;
					while(i3-- > 0) {
						this.names3[j3] = ds.readUTF();
						this.scores3[j3++] = Integer.parseInt(ds.readUTF());
					}
				}
			}
		
		} finally {
			// Close the streams and the record store
			if(ds != null) {
				try {	
					ds.close();
				} catch(Exception err) {}
			}
			if(rs != null) {
				try {
					rs.closeRecordStore();
				} catch(Exception err) {}
			}	
		}
	}
	
	/**
	 *	Save the high scores to the MIDlet record store
	 *
	 *	@param		ingame		Not used
	 */	
	public final synchronized void save(boolean ingame) throws IOException, RecordStoreException
	{
		//	Initialize all the variables
		RecordStore rs = null;
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);

		try {
			//	Store all the variables in a byte buffer
			dos.writeInt(this.version);
			dos.writeInt(this.count1);
			dos.writeInt(this.count2);
			dos.writeInt(this.count3);
			// Writes pairs only for non-null names, in slot order; load() reads exactly count
			// pairs per list, so a null gap before a filled slot would misalign the lists that
			// follow.
			for(int i = 0; i < 5; i++) {
				if(this.names1[i] != null) {
				    String curName = this.names1[i];
				    String curScore = Integer.toString(this.scores1[i]);
					dos.writeUTF(curName);
					dos.writeUTF(curScore);
				}
			}
			for(int i = 0; i < 5; i++) {
				if(this.names2[i] != null) {
				    String curName = this.names2[i];
				    String curScore = Integer.toString(this.scores2[i]);
					dos.writeUTF(curName);
					dos.writeUTF(curScore);
				}
			}
			for(int i = 0; i < 5; i++) {
				if(this.names3[i] != null) {
				    String curName = this.names3[i];
				    String curScore = Integer.toString(this.scores3[i]);
					dos.writeUTF(curName);
					dos.writeUTF(curScore);
				}
			}			
			
			//	Save to file
			byte[] out;
			out = baos.toByteArray();
			// Fails with an exception if the store was deleted after open(), since create is
			// false.
			rs = RecordStore.openRecordStore("dotss", false);
			rs.setRecord(1, out, 0, out.length);
			
		} finally {
		
			//	Close the streams and the record store
			try {
				dos.close();
			} catch(Exception err) {}
			if(rs != null) {
				try {
					rs.closeRecordStore();
				} catch(Exception err) {}
			}
		}
	}
	
	/**
	 *	Add a score to the list of the given difficulty
	 *	@param	curName		Our new player string name
	 *	@param	curScore	Our new score
	 *	@param	dificulty	1, 2 or any other value for the third list
	 */
	public final void addEntry(String curName, int curScore, int dificulty)
	{		
		if(dificulty == 1){
			insertEntry(names1, scores1, curName, curScore, dificulty);
		}
		else if (dificulty == 2){
			insertEntry(names2, scores2, curName, curScore, dificulty);
		}
		else{
			insertEntry(names3, scores3, curName, curScore, dificulty);
		}
	}	
	
	public final synchronized void insertEntry(String[] names, int[] scores, String curName, int curScore, int dificulty){
		
		int i = 0;
		// Counts the leading filled slots, stopping at the first null or at 5; entries after a
		// null gap are neither sorted nor counted.
		while(names[i] != null && ++i != 5) { }
		
		///////////////////////
		//Bubble sort
		for(int pos = 0; pos < i - 1; pos++) {
			for(int temp = pos + 1; temp < i; temp++) {
				if(scores[temp] > scores[pos]) {
					int holderInt = scores[pos];
					scores[pos] = scores[temp];
					scores[temp] = holderInt;
					String holderStr = names[pos];
					names[pos] = names[temp];
					names[temp] = holderStr;
				}
			}
		}
		///////////////////////
		
		int pos = i;
		boolean listed = false;
		
		// A full list replaces only the lowest score, and only when the new score is strictly
		// higher; a tie is dropped, and the count stays 5.
		if(pos == 5 && curScore > scores[4]){
			
			names[4] = curName;
			scores[4] = curScore;
			
		}
		else if(pos < 5){
		
			// Skip an entry that is already in the list
			for(int a = 0; a < 5; a++){
				if(names[a] != null && names[a].equals(curName) && scores[a] == curScore){
					listed = true;
					break;
				}
			}
			
			if(listed == false){
				names[pos] = curName;
				// The count grows only when the entry is new; an identical name and score pair
				// leaves pos at the number of filled slots.
				scores[pos++] = curScore;
			}
		}
		// The count saved here is what load() reads back as the number of name/score pairs, so it
		// must match the non-null names in the list.
		if(dificulty == 1)count1 = pos;
		else if (dificulty == 2)count2 = pos;
		else count3 = pos;
			
	}
}
