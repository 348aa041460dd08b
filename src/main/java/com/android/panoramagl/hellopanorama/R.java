package com.android.panoramagl.hellopanorama;

public final class R
{
	public static final class drawable
	{
		public static final int icon = 0x7F020195;
		public static final int pano = 0x7F0201C8;
	}
	public static final class layout
	{
		public static final int main = 0x7F03004F;
	}
	public static final class string
	{
        public static final int app_name = 0x7F09001B;
        public static final int hello = 0x7F09001A;
    }
}
