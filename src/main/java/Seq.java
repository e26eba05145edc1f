// one viewpoint of the camera: its name, pan (x) and tilt (y); z, the zoom, is not kept
class Seq
{
	public int x;
	public int y;
	public String VP_Name;

	public Seq(int x, int y, int z, String name)
	{
		this.x = x;
		this.y = y;
		VP_Name = name;
	}
}
