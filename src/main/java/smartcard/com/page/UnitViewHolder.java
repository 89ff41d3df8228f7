/*
 * Holds one unit_item row's three TextViews for UnitAdapter's row reuse.
 */
package smartcard.com.page;

import android.widget.TextView;

class UnitViewHolder
{
	TextView unit_name;
	TextView unit_addr;
	TextView unit_opentime;
}
