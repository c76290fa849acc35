/*
 * Carries one download's progress: bytes received so far, total file size and the id of the item
 * being fetched. It implements Parcelable so it can travel inside an Intent, for example as a
 * broadcast extra.
 */
package velravo.vision.imagazine.download;

import android.os.Parcel;
import android.os.Parcelable;

public class ProcessItem implements Parcelable{
	//当前长度
	private long currLength;
	//文件总大小
	private long fileLength;
	//下载哪个文件的ID
	private String id;
	public ProcessItem(long currLength, long fileLength, String id) {
		this.currLength = currLength;
		this.fileLength = fileLength;
		this.id = id;
	}
	public long getCurrLength() {
		return currLength;
	}

	public void setCurrLength(long currLength) {
		this.currLength = currLength;
	}
	
	public long getFileLength() {
		return fileLength;
	}
	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	@Override
	public String toString() {
		return "ProcessItem [currLength=" + currLength + ", fileLength="
				+ fileLength + ", id=" + id + "]";
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(currLength);
		dest.writeLong(fileLength);
		dest.writeString(id);
		
	}
	
	public static final Parcelable.Creator<ProcessItem> CREATOR = new Parcelable.Creator<ProcessItem>() {  
		@Override  
		public ProcessItem createFromParcel(Parcel source) {
			// The three reads match writeToParcel's order: currLength, then fileLength, then id.
			// Java evaluates constructor arguments left to right, so changing the order on either
			// side would swap the two lengths or misread the string.
			return new ProcessItem(source.readLong(),source.readLong(),source.readString());  
		}  

		@Override  
		public ProcessItem[] newArray(int size) {  
			return null;  
		}  
	};  
}
