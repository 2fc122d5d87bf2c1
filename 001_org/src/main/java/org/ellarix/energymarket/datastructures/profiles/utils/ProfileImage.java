/*
 * Declares a generic wrapper that takes a group profile in its constructor, holds a JFreeChart
 * field, and offers getImage and saveToFile, both taking a pixel width and height.
 */
package org.ellarix.energymarket.datastructures.profiles.utils;

import java.awt.image.BufferedImage;
import java.io.IOException;

import org.ellarix.energymarket.datastructures.profiles.IGroupProfile;
import org.jfree.chart.JFreeChart;

public class ProfileImage<ProfileKeyType, ExtraDataKeyType> {

	private JFreeChart chart;
	
	public ProfileImage(IGroupProfile<ProfileKeyType, ExtraDataKeyType> profile) {
		
	}
	
	public BufferedImage getImage(int width, int height){	
		return null;	
	}
	
	public void saveToFile(String outPath, String fileName, int width, int height) throws IOException{

	}
	
}
