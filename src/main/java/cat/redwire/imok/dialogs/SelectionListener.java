/*
 * Callback that receives the users switched on and the users switched off.
 */
package cat.redwire.imok.dialogs;

import cat.redwire.imok.model.User;

import java.util.List;

public interface SelectionListener {
	void onSelectionChanged(List<User> selected, List<User> unselected);
}
