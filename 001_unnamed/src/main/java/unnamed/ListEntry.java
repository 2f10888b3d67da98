package unnamed;

/**
 * One entry of a DropdownBox or OptionMenu: the shown name, its shortened form, the value it stands
 * for and its position.
 */
public class ListEntry
{
	public String name;
	public String shortName;
	public String label;
	public int index;
	public boolean expanded;

	public ListEntry(String name,String shortName,String label,int index)
	{
		this.name = name;
		this.shortName = shortName;
		this.label = label;
		this.index = index;
	}
}
