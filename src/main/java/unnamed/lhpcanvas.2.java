package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game canvas handling rendering and input.
 */
public class lhpcanvas extends Canvas implements Runnable {

	private final lhpMIDlet midlet; // MIDlet instance
	private lhptext text; // Text manager
	private Image imageX, imageC, wimage, imageH, imageT, imageE; // Game images
	private int hMove, moveY; // Movement input (-1, 0 or 1)
	private byte[][] tileMap, wallMap; // Tile contents and wall flags
	private int[] stats, skills, traits; // Player statistics, skill experience and traits
	private int jobType = 0, jobRank = 0, timeLeft = 1000, minuteCounter = 0, blinkTimer = 0, cooldownTimer = 0, countdown = 600;
	private byte[][][] facilities; // Per area: type, x, y, level and two timers
	private byte[] facilityCount; // Number of facilities per area
	private byte currentFacility;
	private int[][] waypoints; // Area, x and y of each schedule target
	private int[][][] npcSchedules; // Per NPC: schedule entry and its time
	private byte[] scheduleIndex; // Current schedule entry of each NPC
	private int state = 99, returnArea, dialogMode, screenTimer, tileSize, goalRow;
	private int playerX, playerY, offsetX, offsetY, stepX, stepY, stepFrames, facing;
	private String message;
	private String[] choices;
	private int[] choiceIds;
	private byte[] statDelta; // Change of each statistic in the last step
	private int walkFrames = 4, baseSpeed = 2, timeSpeed = 2, frameCounter = 0, walkCounter = 0;
	private int clock = 4800, pendingTime = 0, action = 0, actionParam = 0, actionLevel = 0, targetNpc = 99;
	private int actionCount, actionGain;
	private byte area = 0;
	private int[][] areaHours; // Opening hours of each area
	private int[][] npcs; // Per NPC: x, y, level and affinity
	private int[] npcArea, npcOffsetX, npcOffsetY, npcStep, npcFacing;
	private int npcCount = 12;

	private synchronized void tick() {
		byte tileLevel = 0;

		// Global animation counter (for blinking, sprites, etc.)
		frameCounter++;
		// A blink, once started, runs up to 31 and then goes back to 0.
		if(blinkTimer>0) {
			blinkTimer++;
			if(blinkTimer>30)blinkTimer=0;
		}
		// frameCounter cycles 0 to 99.
		if(frameCounter==100)frameCounter=0;

		if(state==2) {

			clock+=timeSpeed;
			pendingTime+=timeSpeed;
			countdown-=baseSpeed;
			if(countdown<0)countdown=0;
			cooldownTimer--;
			if(cooldownTimer<0)cooldownTimer=0;

			// Advance each NPC along its schedule
			for(int i=0; i<8; i++) {
				// The hundreds part of a schedule entry is how many entries to skip, and its last
				// two digits are a waypoint index. At clock 4800 the next entry's time must lie
				// between 78 and 81 (clock/60 give or take 100 clock units).
				int advance=npcSchedules[i][scheduleIndex[i]][0]/100;
				if(advance<10) {
					// The entries after the current one must exist: index+advance+1 and index+1
					// have to stay inside the schedule.
					if(npcSchedules[i][scheduleIndex[i]+advance+1][1]>=(clock-100)/60&&npcSchedules[i][scheduleIndex[i]+advance+1][1]<=(clock+100)/60) {
						scheduleIndex[i]+=advance+1;
						if(action==80&&targetNpc==i) {
							handleTick();
							action=0;
						}
					}
				} else if(npcSchedules[i][scheduleIndex[i]][0]==1039) {
					scheduleIndex[i]=0;
					advance=0;
					npcArea[i]=5;
					npcOffsetX[i]=0;
					npcOffsetY[i]=0;
					npcStep[i]=0;
				}

				// Move the NPC to its target area
				if(npcArea[i]!=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][0]) {
					npcArea[i]=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][0];
					npcs[i][1]=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1];
					npcs[i][2]=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2];
					npcOffsetX[i]=0;
					npcOffsetY[i]=0;
					npcStep[i]=0;
				}

				// NPCs in an area other than the player's jump straight to the next entry instead
				// of walking, unless the skip count is zero.
				if(area!=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][0]&&advance>0) {
					scheduleIndex[i]++;
					npcArea[i]=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][0];
					npcs[i][1]=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1];
					npcs[i][2]=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2];
					npcOffsetX[i]=0;
					npcOffsetY[i]=0;
					npcStep[i]=0;
					npcFacing[i] = (byte)(randomInt(2)*2);
				} else if(npcSchedules[i][scheduleIndex[i]+1][1]==0&&npcs[i][1]==waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1]
						&&npcs[i][2]==waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2]&&npcOffsetX[i]==0&&npcOffsetY[i]==0) {
					scheduleIndex[i]++;
					npcFacing[i] = (byte)(randomInt(2)*2);
				}

				// Walk toward the target tile one step at a time
				if((npcs[i][1]!=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1]||npcs[i][2]!=waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2]
						||npcOffsetX[i]!=0||npcOffsetY[i]!=0)&&npcArea[i]<5) {
					if((npcs[i][1]<waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1]&&tileMap[npcs[i][1]+1][npcs[i][2]]==0)
							||(npcOffsetX[i]>0&&npcOffsetY[i]>0&&npcs[i][1]==waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1])) {
						npcStep[i]++;
						npcFacing[i]=0;
						if(npcStep[i]==1)npcs[i][1]++;
						// Offsets are 2:1, x being twice y. With tileSize 16 and walkFrames 4,
						// frame 1 gives x 12 and y 6, shrinking to 0 at frame 4.
						npcOffsetX[i]=tileSize*2*(walkFrames-npcStep[i])/(walkFrames*2);
						npcOffsetY[i]=tileSize*(walkFrames-npcStep[i])/(walkFrames*2);
						if(npcStep[i]==walkFrames){npcStep[i]=0;npcOffsetX[i]=0;npcOffsetY[i]=0;}
					} else if(npcs[i][1]>waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][1]&&tileMap[npcs[i][1]-1][npcs[i][2]]==0) {
						npcStep[i]++;
						npcFacing[i]=1;
						// On a negative step the coordinate only changes on the last frame, and
						// the offset grows from 0 instead.
						if(npcStep[i]==walkFrames){npcs[i][1]--;npcStep[i]=0;}
						npcOffsetX[i]=tileSize*2*npcStep[i]/(walkFrames*2);
						npcOffsetY[i]=tileSize*npcStep[i]/(walkFrames*2);
					} else if((npcs[i][2]<waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2]&&tileMap[npcs[i][1]][npcs[i][2]+1]==0)
							||(npcOffsetX[i]<0&&npcOffsetY[i]>0&&npcs[i][2]==waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2])) {
						npcStep[i]++;
						npcFacing[i]=2;
						if(npcStep[i]==1)npcs[i][2]++;
						npcOffsetX[i]=-(tileSize*2*(walkFrames-npcStep[i])/(walkFrames*2));
						npcOffsetY[i]=tileSize*(walkFrames-npcStep[i])/(walkFrames*2);
						if(npcStep[i]==walkFrames){npcStep[i]=0;npcOffsetX[i]=0;npcOffsetY[i]=0;}
					} else if(npcs[i][2]>waypoints[npcSchedules[i][scheduleIndex[i]][0]%100][2]&&tileMap[npcs[i][1]][npcs[i][2]-1]==0) {
						npcStep[i]++;
						npcFacing[i]=3;
						if(npcStep[i]==walkFrames){npcs[i][2]--;npcStep[i]=0;}
						npcOffsetX[i]=-(tileSize*2*npcStep[i]/(walkFrames*2));
						npcOffsetY[i]=tileSize*npcStep[i]/(walkFrames*2);
					}
				}
			}

			// Process elapsed time in steps of 20
			while(pendingTime>20){
				// Areas 1 to 3 warn 200 units (20 minutes) before closing. Area 4 closes after
				// midnight, so its closing hour is taken modulo 24.
				if((clock>=areaHours[area][1]*600-200&&area>0&&area<4)||(clock<=areaHours[area][0]*600&&clock>=areaHours[area][1]%24*600-200&&area==4)){
					setMessage(515);
				}
				if((clock>=areaHours[area][1]*600&&area>0&&area<4)||(clock<=areaHours[area][0]*600&&clock>=areaHours[area][1]%24*600&&area==4)){
					handleTick();
					action=0;
					screenTimer=100;
					state=4;
				}

				pendingTime-=20;
				minuteCounter++;
				// Fifteen slices make 300 clock units, half an hour. Pay is integer maths: rank 2
				// with skill 1200 at line 158 earns 10+3=13.
				if(minuteCounter>14) {
					minuteCounter=0;
					timeLeft--;
					if(jobType==2&&area==2)
						earn(jobRank*5+skills[5]/400);
					if(jobType==3&&area==3)
						earn(jobRank*5+skills[3]/600);
					if(jobType==1&&area==1&&action==57)
						earn(jobRank*8+skills[4]/400*3/2);
				}

				// Statistics decay over time
				stats[0]-=16-(traits[1]+1)/2;
				stats[1]-=20;
				stats[2]-=10;
				stats[3]-=22;
				stats[4]-=15;
				stats[5]-=7;

				// Slot 4 of each NPC drops by one per slice and never goes below 0.
				for(int i=0; i<npcCount; i++) {
					npcs[i][4]--;
					if(npcs[i][4]<0)npcs[i][4]=0;
				}

				// Deltas are cleared every slice, so they show only the latest slice.
				for(int i=0; i<6; i++)
					statDelta[i]=0;

				if(stats[4]<1500){stats[5]-=3;setMessage(404);}
				if(stats[4]<500){stats[5]-=5;statDelta[5]--;}
				if(stats[3]<750){stats[5]-=15;statDelta[5]-=2;setMessage(403);}
				if(stats[2]<500){stats[5]-=6;statDelta[5]-=5;setMessage(402);}
				if(stats[1]<1100){setMessage(401);}
				// Falling below 100 refills stat 1 by 2000 but empties stat 2.
				if(stats[1]<100){stats[1]+=2000;stats[2]=0;setMessage(430);}
				if(stats[0]<1000){setMessage(400);}
				if(stats[0]<250){stats[4]-=15;statDelta[4]=-3;}

				if(jobType==0){setMessage(406);}

				// Action-specific effects
				if(action==80&&targetNpc!=99) {
					timeSpeed=baseSpeed*7;
					skills[1]+=experienceGain(skills[1],(byte)npcs[targetNpc][3]);
					statCheck();
					stats[5]+=actionGain;
					statDelta[5]+=actionGain/10;
					npcs[targetNpc][4]+=actionGain/1;
					if(npcs[targetNpc][4]>10000)npcs[targetNpc][4]=10000;
					if(stats[5]>10000)stats[5]=10000;

					actionCount--;
					if(actionCount<=0) {
						handleTick();
						action=0;
					}
				}
				if(action==90) {
					timeSpeed=baseSpeed*7;
					skills[2]+=experienceGain(skills[2],(byte)npcs[targetNpc][3])*2;
					statCheck();
					stats[5]+=actionGain*2;
					statDelta[5]+=actionGain/5;
					stats[2]-=20;
					statDelta[2]-=2;
					stats[3]-=20;
					statDelta[3]-=2;
					npcs[targetNpc][4]+=actionGain*2;
					if(npcs[targetNpc][4]>10000)npcs[targetNpc][4]=10000;
					if(stats[5]>10000)stats[5]=10000;

					actionCount--;
					if(actionCount<=0) {
						handleTick();
						action=0;
					}
				}

				if(action>0&&action<80) { // Facility actions
					timeSpeed=baseSpeed*7;
					byte facilityType=facilities[area][currentFacility][0];
					byte level=facilities[area][currentFacility][3];

					if(action==1) {
						stats[0]+=54+level*6+traits[1]*5;
						statDelta[0]+=6;
						stats[4]+=30+level*10;
						statDelta[4]+=4;
						timeSpeed=baseSpeed*20;
					}
					if(action==3) {
						stats[2]+=250+level*75;
						statDelta[2]+=30;
					}
					if(action==11 && stats[2]<6500+level*500) {
						stats[2]+=250+level*25;
						statDelta[2]+=15;
					}
					if(action==4) {
						stats[2]+=175+level*50;
						statDelta[2]+=20;
						stats[4]+=50+level*40;
						statDelta[4]+=9;
					}
					if(action==17) {
						stats[1]+=600;
						statDelta[1]+=50;
						stats[2]-=130-level*30;
						statDelta[2]-=10;
					}
					if(action==8) {
						skills[3]+=experienceGain(skills[3],(byte)level);
						if(stats[5]<4000+skills[3]/2) {
							stats[5]+=15+level*5;
							statDelta[5]+=2;
						}
						stats[3]-=30;
						statDelta[3]-=3;
						stats[2]-=40;
						statDelta[2]-=4;
					}
					if(action==12) {
						stats[4]+=75+level*15;
						statDelta[4]+=7;
					}
					if(action==13) {
						stats[4]+=120+level*20;
						statDelta[4]+=12;
					}

					// Level of the facility the player stands on
					if((action==7 || action==57 || action==9 || action==60 || action==70) && (tileMap[playerX][playerY] & 0x1f)!=0) {
						tileLevel=1;
						for(int i=0;i<facilityCount[area];i++){
							if(facilities[area][i][1]==playerX&&facilities[area][i][2]==playerY)
								tileLevel=facilities[area][i][3];
						}
					}
					if(action==7) {
						if(stats[5]<5000+level*500) {
							stats[5]+=30+level*10;
							statDelta[5]+=4;
						}
						if((tileMap[playerX][playerY] & 0x1f)==0){
							stats[4]-=10;
							statDelta[4]--;
						}
						if((tileMap[playerX][playerY] & 0x1f)==12){
							stats[4]+=5+tileLevel*3;
							statDelta[4]=0;
						}
						if((tileMap[playerX][playerY] & 0x1f)==13){
							stats[4]+=25+tileLevel*10;
							statDelta[4]+=2;
						}
					}
					if(action==57) {
						skills[4]+=experienceGain(skills[4],(byte)level);
						if((tileMap[playerX][playerY] & 0x1f)==0){
							stats[4]-=10;
							statDelta[4]--;
						}
						if((tileMap[playerX][playerY] & 0x1f)==12){
							stats[4]+=5+tileLevel*3;
							statDelta[4]=0;
						}
						if((tileMap[playerX][playerY] & 0x1f)==13){
							stats[4]+=25+tileLevel*10;
							statDelta[4]+=2;
						}
					}
					if(action==9 || action==60 || action==70) {
						if(facilityType==9||facilityType==16||facilityType==14||facilityType==6) {
							stats[4]-=10;
							statDelta[4]--;
						}
						if(facilityType==1) {
							stats[4]+=25+tileLevel*5;
							statDelta[4]+=2;
							if(action==60) {
								stats[2]-=25;
								statDelta[2]-=3;
							}
						}
						if(facilityType==4) {
							stats[2]+=150+tileLevel*40;
							statDelta[2]+=18;
							stats[4]+=40+tileLevel*30;
							statDelta[4]+=6;
						}
						if(facilityType==12) {
							stats[4]+=35+tileLevel*10;
							statDelta[4]+=3;
						}
						if(facilityType==13) {
							stats[4]+=55+tileLevel*20;
							statDelta[4]+=6;
						}
						if(action==9) {
							stats[4]+=20+level*10;
							statDelta[4]+=2;
							if(stats[5]<4000+level*600) {
								stats[5]+=15+level*10;
								statDelta[5]+=2;
							}
						}
						if(action==60) {
							stats[3]+=250+actionParam*6;
							statDelta[3]+=25;
							stats[1]-=90;
							statDelta[1]-=9;
							if(actionParam<10) {
								stats[5]-=10;
								statDelta[5]--;
							}
							if(actionParam>20 && stats[5]<5000+actionParam*50){
								stats[5]+=(actionParam-10)*3;
								statDelta[5]+=3;
							}
						}
						if(action==70) {
							skills[5]+=experienceGain(skills[5],(byte)actionLevel);
						}
					}
					if(action==14) {
						stats[2]-=30-level*5;
						statDelta[2]-=3;
						skills[0]+=experienceGain(skills[0],(byte)level);
					}

					// Stat cap checks
					for(int i=0; i<6; i++) {
						if(stats[i]>10000)
							stats[i]=10000;
					}

					// Progress the action timer
					facilities[area][currentFacility][4]--;
					if(facilities[area][currentFacility][4]<0) {
						facilities[area][currentFacility][5]--;
						if(facilities[area][currentFacility][5]<0) { // Action completed
							if(action==14) { // Show the result dialog
								prepareDialog();
								// The result text id is the facility type plus 199.
								message=text.getText(facilities[area][currentFacility][0]+200-1);
								choices[0]=text.getText(309);
								choiceIds[0]=309;
								choices[1]=text.getText(308);
								choiceIds[1]=308;
								dialogMode=1;
								state=3;
								screenTimer=10;
							}
							handleTick();
							action=0;
						} else {
							facilities[area][currentFacility][4]+=60;
						}
					}
				}
			}

			// Wrap the clock at the end of the day
			if(clock>=14400) {
				clock=0;
			}

			if(stepFrames>0)stepFrames--;

			// Reaching goalRow ends the area only once the current step's animation has finished.
			if(stepFrames==0&&playerY>=goalRow) { // Reached the exit row
				hMove=0;
				moveY=0;
				screenTimer=100;
				returnArea=area;
				dialogMode=4;
				state=4;
			}

			if(action==0) { // Movement processing (only when not acting)
				// Only one step starts per tick; each direction needs both step values at zero, so
				// right wins over left, down and up.
				if(hMove==1&&stepX==0&&stepY==0) {
					facing=0;
					// Bit 2 of a wall cell marks a wall on its low-x side, so stepping right
					// checks the target cell and stepping left checks the current one. Bit 1 does
					// the same for y.
					if((wallMap[playerX+1][playerY]&2)==0) {
						if(tileMap[playerX+1][playerY]==0) {
							targetNpc=99;
							for(int i=0;i<npcCount;i++){
								// If several NPCs match, the last one wins; 99 means none. NPCs
								// are passed as id+100 so interact can tell them from plain tiles.
								if(npcs[i][1]==playerX+1&&npcs[i][2]==playerY&&area==npcArea[i])
									targetNpc=i;
							}

							if(targetNpc==99) {
								stepX=1;
								// Positive steps move the coordinate at once and count the offset
								// down; negative steps move it when stepFrames reaches 0.
								playerX++;
								stepFrames=walkFrames-1;
							} else {
								interact(playerX+1,playerY,targetNpc+100);
							}
						} else {
							interact(playerX+1,playerY,0);
						}
					}
				}
				if(hMove==-1&&stepX==0&&stepY==0) {
					facing=1;
					if((wallMap[playerX][playerY]&2)==0) {
						if(tileMap[playerX-1][playerY]==0) {
							targetNpc=99;
							for(int i=0;i<npcCount;i++){
								if(npcs[i][1]==playerX-1&&npcs[i][2]==playerY&&area==npcArea[i])
									targetNpc=i;
							}

							if(targetNpc==99) {
								stepX=-1;
								stepFrames=walkFrames-1;
							} else {
								interact(playerX-1,playerY,targetNpc+100);
							}
						} else {
							interact(playerX-1,playerY,0);
						}
					}
				}
				if(moveY==1&&stepX==0&&stepY==0) {
					facing=2;
					if((wallMap[playerX][playerY+1]&1)==0) {
						if(tileMap[playerX][playerY+1]==0) {
							targetNpc=99;
							for(int i=0;i<npcCount;i++){
								if(npcs[i][1]==playerX&&npcs[i][2]==playerY+1&&area==npcArea[i])
									targetNpc=i;
							}

							if(targetNpc==99) {
								stepY=1;
								playerY++;
								stepFrames=walkFrames-1;
							} else {
								interact(playerX,playerY+1,targetNpc+100);
							}
						} else {
							interact(playerX,playerY+1,0);
						}
					}
				}
				if(moveY==-1&&stepX==0&&stepY==0) {
					facing=3;
					if((wallMap[playerX][playerY]&1)==0) {
						if(tileMap[playerX][playerY-1]==0) {
							targetNpc=99;
							for(int i=0;i<npcCount;i++){
								if(npcs[i][1]==playerX&&npcs[i][2]==playerY-1&&area==npcArea[i])
									targetNpc=i;
							}

							if(targetNpc==99) {
								stepY=-1;
								stepFrames=walkFrames-1;
							} else {
								interact(playerX,playerY-1,targetNpc+100);
							}
						} else {
							interact(playerX,playerY-1,0);
						}
					}
				}

				// Screen offsets while a step is animated
				if(stepX>0) {
					walkCounter++;
					offsetX=-(tileSize*2*stepFrames/(walkFrames*2));
					offsetY=-(tileSize*stepFrames/(walkFrames*2));
					if(stepFrames==0){stepX=0;offsetX=0;offsetY=0;}
				}
				if(stepX<0) {
					walkCounter++;
					offsetX=-(tileSize*2*(walkFrames-stepFrames)/(walkFrames*2));
					offsetY=-(tileSize*(walkFrames-stepFrames)/(walkFrames*2));
					if(stepFrames==0){playerX--;stepX=0;offsetX=0;offsetY=0;}
				}
				if(stepY>0) {
					walkCounter++;
					offsetX=tileSize*2*stepFrames/(walkFrames*2);
					offsetY=-(tileSize*stepFrames/(walkFrames*2));
					if(stepFrames==0){stepY=0;offsetX=0;offsetY=0;}
				}
				if(stepY<0) {
					walkCounter++;
					offsetX=tileSize*2*(walkFrames-stepFrames)/(walkFrames*2);
					offsetY=-(tileSize*(walkFrames-stepFrames)/(walkFrames*2));
					if(stepFrames==0){playerY--;stepY=0;offsetX=0;offsetY=0;}
				}
				// walkCounter stays within 1 to 100.
				if(walkCounter>100)walkCounter-=100;
			}
		}

		// Keep statistics from going negative
		for(int i=0;i<6;i++){
			if(stats[i]<0)stats[i]=0;
		}
	}
}
