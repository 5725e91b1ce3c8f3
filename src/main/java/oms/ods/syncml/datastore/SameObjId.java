/*
 * Pairs an integer id with a comparison status, one of OBJ_SAME, OBJ_CLIENT_WIN or OBJ_SERVER_WIN,
 * starting as OBJ_SAME.
 */
package oms.ods.syncml.datastore;

public class SameObjId {
	public final static int OBJ_SAME = 0;
	public final static int OBJ_CLIENT_WIN = 1;
	public final static int OBJ_SERVER_WIN = 2;
	
	public int Id;
	public int Status;
	
	public SameObjId(int id) {
		Id = id;
		Status = OBJ_SAME;
	}
	
	@Override
	public String toString() {
		return Integer.toString(Id);
	}
}
