package com.app.redcall.helper;

import com.app.redcall.beans.UserBean;
import com.app.redcall.utils.FilteringPredicate;
import com.app.redcall.utils.FilteringPredicate.IPredicate;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 
 * This class contains search filters functionality
 */
public class FilteringHelper {
	
	/**
	 * Method is used to filter the list with the "searchText" provided and return the values in result after filtering
	 * 
	 * @param list
	 * @param searchText
	 * @return
	 */
	public static ArrayList<UserBean> getFileterdList(ArrayList<UserBean> list,final String searchText)
	{
		IPredicate<UserBean> searchFilter=new IPredicate<UserBean>() {
			@Override
			public boolean apply(UserBean user) {
				// A search text with a space is matched as a prefix of "first last". Otherwise it
				// is matched against first name, last name or username. Matching ignores case, and
				// an empty text matches every user.
				if(searchText.contains(" ")){
					String fullname=user.getFirstName().toLowerCase()+" "+user.getLastName().toLowerCase();
					return fullname.startsWith(searchText.toLowerCase());
				}
				return user.getFirstName().toLowerCase().startsWith(searchText.toLowerCase())||user.getLastName().toLowerCase().startsWith(searchText.toLowerCase())||user.getUsername().toLowerCase().startsWith(searchText.toLowerCase());
			}
		};
		
		Collection<UserBean> filteredUsers = FilteringPredicate.filter(list, searchFilter);
		// Throws ClassCastException if filter returns a Collection that is not an ArrayList.
		return (ArrayList<UserBean>) filteredUsers;
	}
}
