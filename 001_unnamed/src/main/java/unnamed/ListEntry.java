package unnamed;

/**
 * One entry of a DropdownBox or OptionMenu: the shown name, its shortened form, the value it stands
 * for and its position.
 */
public class ListEntry
{
	public String name;
	public String shortName;
	public String value;
	public int index;
	public boolean expanded;

	public ListEntry(String name,String shortName,String value,int index)
	{
		this.name = name;
		this.shortName = shortName;
		this.value = value;
		this.index = index;
	}
}
