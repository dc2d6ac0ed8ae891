/*
 * Keeps an ordered list of aids next to a map from aid to user, and every method that adds or
 * removes a user updates both collections. addFirst and addLast move a user who is already present
 * to the chosen end instead of adding them twice, and the new model replaces the map entry. The
 * getters and setters hand over the collections themselves, so changes made through them bypass
 * these rules.
 */
package sdk.internal.core.user;

import com.soltetec.globalsdk.userinfo.DpsUserModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 本地保存的用户列表，aids保存顺序，models按aid保存用户信息
 *
 */
public class UserInfoStorageModel
{
	/**
	 * Every aid in this list must also be a key in models. The order here decides which user
	 * counts as current.
	 */
	private ArrayList<String> aids = new ArrayList<String>(2);
	private HashMap<String, DpsUserModel> models = new HashMap<String, DpsUserModel>(2);

	private DpsUserModel prepare(DpsUserModel model)
	{
		if(aids.indexOf(model.getAid()) != -1)
		{
			DpsUserModel temp = models.get(model.getAid());
		}
		return model;
	}
	public HashMap<String, DpsUserModel> getModels()
	{
		return models;
	}

	public int size()
	{
		return aids.size();
	}

	public DpsUserModel removeAt(int index)
	{
		// A negative index is not checked here, but ArrayList.remove throws for it.
		if(index >= size())
		{
			throw new IndexOutOfBoundsException("Index:" + index + "   size:" + size());
		}
		// The returned model is null if the map had no entry for this aid.
		String aid = aids.remove(index);
		return models.remove(aid);
	}

	public void addFirst(DpsUserModel model)
	{
		// prepare hands back the same model it is given, so temp and model carry the same aid.
		DpsUserModel temp = prepare(model);
		// Removing the old entry first keeps each aid in the list only once.
		if(aids.contains(model.getAid()))
		{
			remove(model);
		}
		// Example: aids [a, b] and addFirst of b: b is removed, leaving [a], then inserted at 0,
		// giving [b, a].
		aids.add(0, temp.getAid());
		models.put(temp.getAid(), temp);
	}


	/**
	 * The given list is stored as is, so it must match the keys in models.
	 */
	public void setAids(ArrayList<String> aids) {
		this.aids = aids;
	}
	public void setModels(HashMap<String, DpsUserModel> models) {
		this.models = models;
	}
	
	public boolean remove(DpsUserModel model)
	{
		// Matching is by aid only. The result is true only when the aid was present in both
		// collections.
		boolean ret = aids.remove(model.getAid());
		DpsUserModel temp = models.remove(model.getAid());
		
		return ret && (temp != null);
	}
	
	public ArrayList<String> getAids() {
		return aids;
	}
	public void addLast(DpsUserModel model) {
		DpsUserModel temp = prepare(model);
		// The same move as addFirst, but to the end: [a, b] with addLast of a becomes [b, a].
		if(aids.contains(model.getAid()))
		{
			remove(model);
		}
		aids.add(temp.getAid());
		models.put(temp.getAid(), temp);
	}
}
