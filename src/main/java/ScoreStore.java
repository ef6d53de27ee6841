/*
 * Keeps an integer score in a MIDP record store named at construction, with each value encoded as
 * a 4-byte big-endian int by DataOutputStream. save deletes the last record it finds and appends
 * the new value. load walks all records and returns the value of the last one read. Every failure
 * is swallowed: if the store could not be opened, save does nothing and load returns 0.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ScoreStore
{
	/**
	 * Stays null if opening fails; later calls then fall into their catch blocks.
	 */
	private  RecordStore store;
	String recordName;

	public ScoreStore(String name)
	{
		this.recordName = name;
		try {
			// Passing true creates the store when it does not exist yet.
			store = RecordStore.openRecordStore(this.recordName, true);
		} catch (Exception e) {
		}
	}



	public final void save(int pts)
	{
		try
		{

			if(store.getNumRecords() >= 1)
			{
				// Keeps the id the enumeration yields last, in whatever order it gives with no
				// comparator, and deletes that record before writing. A store that held one record
				// therefore still holds one.
				RecordEnumeration recordsEnumerated = this.store.enumerateRecords(null, null, false);
				int lastRecordIndex = 0;
				while(recordsEnumerated.hasNextElement())
				lastRecordIndex = recordsEnumerated.nextRecordId();
				recordsEnumerated.destroy();
				store.deleteRecord(lastRecordIndex);

				// Local helper holding the value to write; write appends it as a new record with
				// its own id.
				var o = new Object() {
					int value;
					public final void write(RecordStore store) {
						try {

							ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
							DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
							dataOutputStream.writeInt(value);
							byte[] ABC = byteArrayOutputStream.toByteArray();
							store.addRecord(ABC,0,ABC.length);
							byteArrayOutputStream.close();
							dataOutputStream.close();

						}
						catch (Exception ignored) {

						}
					}
					public final void read(RecordStore store, int loadIndex)
					{
						try {
							byte[] data = store.getRecord(loadIndex);
							ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
							DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
							value = dataInputStream.readInt();
							byteArrayInputStream.close();
							dataInputStream.close();
						}
						catch (Exception ignored) {

						}
					}
				};

				o.value = pts;
				o.write(this.store);
			}
			// Checked again after the first branch. An empty store gets its first record here, and
			// if the delete above succeeded but the write failed, the write is tried once more.
			if(store.getNumRecords() < 1)
			{

				var o = new Object() {
					int value;
					public final void write(RecordStore rs) {
						try {
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
							DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
							dataOutputStream.writeInt(value);
							byte[] ABC = outputStream.toByteArray();
							rs.addRecord(ABC,0,ABC.length);
							outputStream.close();
							dataOutputStream.close();

						}
						catch (Exception ignored) {

						}
					}
					public final void read(RecordStore rs, int recordId) {
						try {
							byte[] abc = rs.getRecord(recordId);
							ByteArrayInputStream inputStream = new ByteArrayInputStream(abc);
							DataInputStream dataInputStream = new DataInputStream(inputStream);
							value = dataInputStream.readInt();
							inputStream.close();
							dataInputStream.close();
						}
						catch (Exception ignored) {

						}
					}
				};
				o.value = pts;
				o.write(this.store);
			}

		}
		catch (Exception e) {

		}
	}


	public final int load()
	{
		int v = 0;
		try
		{
			// Each record is decoded in enumeration order and v is overwritten every time, so only
			// the last record read counts. An empty store returns 0, and an error returns the
			// value read so far.
			RecordEnumeration recordsEnumerated = store.enumerateRecords(null, null, false);
			while (recordsEnumerated.hasNextElement())
			{
				var o = new Object() {
					int value;
					public final void write(RecordStore rs) {
						try {
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
							DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
							dataOutputStream.writeInt(value);
							byte[] ABC = outputStream.toByteArray();
							rs.addRecord(ABC,0,ABC.length);
							outputStream.close();
							dataOutputStream.close();

						}
						catch (Exception ignored) {

						}
					}
					public final void read(RecordStore rs, int recordId) {
						try {
							byte[] abc = rs.getRecord(recordId);
							ByteArrayInputStream inputStream = new ByteArrayInputStream(abc);
							DataInputStream dataInputStream = new DataInputStream(inputStream);
							value = dataInputStream.readInt();
							inputStream.close();
							dataInputStream.close();
						}
						catch (Exception ignored) {

						}
					}
				};

				// nextRecordId advances the enumeration, which ends the loop after the last
				// record.
				o.read(this.store,recordsEnumerated.nextRecordId());
				v = o.value;
			}
			recordsEnumerated.destroy();
		}
		catch (Exception e)
		{
		}
		return v;
	}
}
