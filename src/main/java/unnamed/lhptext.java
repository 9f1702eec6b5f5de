/*
 * Maps integer text codes to fixed English interface strings for menus, settings, character setup,
 * furniture, actions, spoken remarks, locations, conversation and job prompts. Related codes are
 * grouped in numeric ranges, and getText stores the matched string in the text field before
 * returning it.
 */
package unnamed;

public class lhptext
{
    /**
     * Keeps the last matched string between calls, which is what getText returns for a code with
     * no case.
     */
    private String text;
    
    public lhptext() {
        // Starts empty, so an unlisted code asked for before any match yields an empty string.
        this.text = "";
    }
    
    /**
     * The switch has no default branch. After getText(4) returns "on", getText(3) returns "on"
     * again because 3 has no case; the same happens for every gap between groups, such as 6-8,
     * 14-19, 424 or 506-509.
     */
    public String getText(final int n) {
        switch (n) {
            // Codes 1 and 2 hold the two parts of the title; the trailing space in the first keeps
            // the words apart if the two are joined.
            case 1: {
                this.text = "My Mobile ";
                break;
            }
            case 2: {
                this.text = "Pocket People";
                break;
            }
            // Codes 4 and 5 are the two values shown for a toggle.
            case 4: {
                this.text = "on";
                break;
            }
            case 5: {
                this.text = "off";
                break;
            }
            // Codes 9 to 13 are the heading and main menu entries.
            case 9: {
                this.text = "choose:";
                break;
            }
            case 10: {
                this.text = "gameoptions";
                break;
            }
            case 11: {
                this.text = "buy items";
                break;
            }
            case 12: {
                this.text = "playerinfo";
                break;
            }
            case 13: {
                this.text = "my score";
                break;
            }
            // Codes 20 to 27 cover the option entries; 25 is the control setting, and 26 and 27
            // are its two values.
            case 20: {
                this.text = "timefactor";
                break;
            }
            case 21: {
                this.text = "gamespeed";
                break;
            }
            case 22: {
                this.text = "save";
                break;
            }
            case 23: {
                this.text = "load";
                break;
            }
            case 24: {
                this.text = "exit game";
                break;
            }
            case 25: {
                this.text = "control";
                break;
            }
            case 26: {
                this.text = "normal";
                break;
            }
            case 27: {
                this.text = "inverted";
                break;
            }
            // Ends with a space so text appended after it stays separated; 31 is the level
            // question.
            case 30: {
                this.text = "gameslot ";
                break;
            }
            case 31: {
                this.text = "which level?";
                break;
            }
            // Codes 40 to 45 are the categories of the player info and score screens; 46 opens the
            // congratulation, and 47 and 48 are its male and female endings.
            case 40: {
                this.text = "total";
                break;
            }
            case 41: {
                this.text = "friends";
                break;
            }
            case 42: {
                this.text = "job";
                break;
            }
            case 43: {
                this.text = "skills";
                break;
            }
            case 44: {
                this.text = "my home";
                break;
            }
            case 45: {
                this.text = "money";
                break;
            }
            case 46: {
                this.text = "Congratulations,";
                break;
            }
            case 47: {
                this.text = "Mr.Perfect!";
                break;
            }
            case 48: {
                this.text = "Mrs.Perfect!";
                break;
            }
            // Codes 100 and 101 are start-menu entries.
            case 100: {
                this.text = "new game";
                break;
            }
            case 101: {
                this.text = "sound";
                break;
            }
            // Code 110 asks for the sex, with 111 and 112 as the answers.
            case 110: {
                this.text = "your sex?";
                break;
            }
            case 111: {
                this.text = "male";
                break;
            }
            case 112: {
                this.text = "female";
                break;
            }
            // Code 120 heads the character choice and 121 to 127 are the options; 121 returns the
            // same word as 26 under a different code.
            case 120: {
                this.text = "your character:";
                break;
            }
            case 121: {
                this.text = "normal";
                break;
            }
            case 122: {
                this.text = "enjoying";
                break;
            }
            case 123: {
                this.text = "intellectual";
                break;
            }
            case 124: {
                this.text = "attractive";
                break;
            }
            case 125: {
                this.text = "charming";
                break;
            }
            case 126: {
                this.text = "loser";
                break;
            }
            case 127: {
                this.text = "superhero";
                break;
            }
            // Code 140 heads the apartment choice, with 141 and 142 as the two starting options.
            case 140: {
                this.text = "your appartment:";
                break;
            }
            case 141: {
                this.text = "empty";
                break;
            }
            case 142: {
                this.text = "furnished";
                break;
            }
            // Codes 200 to 216 name the furniture and items. Pairs such as 200 and 201 (bed) or
            // 203 and 204 (bath tub) return identical labels, so items with separate codes can
            // share one name.
            case 200: {
                this.text = "bed";
                break;
            }
            case 201: {
                this.text = "bed";
                break;
            }
            case 202: {
                this.text = "shower";
                break;
            }
            case 203: {
                this.text = "bath tub";
                break;
            }
            case 204: {
                this.text = "bath tub";
                break;
            }
            case 205: {
                this.text = "bookshelf";
                break;
            }
            // Code 206 gives the same word as the conversation topic 652.
            case 206: {
                this.text = "computer";
                break;
            }
            case 207: {
                this.text = "crosstrainer";
                break;
            }
            case 208: {
                this.text = "TV";
                break;
            }
            case 209: {
                this.text = "table";
                break;
            }
            case 210: {
                this.text = "wash basin";
                break;
            }
            case 211: {
                this.text = "chair";
                break;
            }
            case 212: {
                this.text = "armchair";
                break;
            }
            case 213: {
                this.text = "stove";
                break;
            }
            case 214: {
                this.text = "high table";
                break;
            }
            case 215: {
                this.text = "refrigerator";
                break;
            }
            case 216: {
                this.text = "toilet";
                break;
            }
            // Code 299 is the back entry; 300 to 310 are the actions offered for an item, and 310
            // is the sell entry.
            case 299: {
                this.text = "<< back";
                break;
            }
            case 300: {
                this.text = "use it";
                break;
            }
            case 301: {
                this.text = "play";
                break;
            }
            case 302: {
                this.text = "work";
                break;
            }
            case 303: {
                this.text = "watch TV here";
                break;
            }
            case 304: {
                this.text = "turn on";
                break;
            }
            case 305: {
                this.text = "turn off";
                break;
            }
            case 306: {
                this.text = "take book";
                break;
            }
            case 307: {
                this.text = "read here";
                break;
            }
            case 308: {
                this.text = "eat here";
                break;
            }
            case 309: {
                this.text = "take meal";
                break;
            }
            case 310: {
                this.text = ">> sell";
                break;
            }
            // Codes 400 to 406 are need remarks; each ends with a space, and 406 with two, so
            // further text can follow directly.
            case 400: {
                this.text = "I am tired... ";
                break;
            }
            case 401: {
                this.text = "I need a toilet... ";
                break;
            }
            case 402: {
                this.text = "I stink... ";
                break;
            }
            case 403: {
                this.text = "I am hungry... ";
                break;
            }
            case 404: {
                this.text = "I would like to relax... ";
                break;
            }
            case 405: {
                this.text = "I am sad... ";
                break;
            }
            case 406: {
                this.text = "I need a job...  ";
                break;
            }
            // Codes 410 to 412 rate food from bad to good, each ending with a space.
            case 410: {
                this.text = "You want me to eat that??? ";
                break;
            }
            case 411: {
                this.text = "Looks eatable. ";
                break;
            }
            case 412: {
                this.text = "Looks delicous! ";
                break;
            }
            // Codes 420 to 427 are reactions to social outcomes; 424 has no case and therefore
            // returns the previous text.
            case 420: {
                this.text = "I totally disgraced myself... ";
                break;
            }
            case 421: {
                this.text = "That wasnt nice. ";
                break;
            }
            case 422: {
                this.text = "That was quite nice. ";
                break;
            }
            case 423: {
                this.text = "Awesome discussion! ";
                break;
            }
            case 425: {
                this.text = "Ouch. That slap hurt!! ";
                break;
            }
            case 426: {
                this.text = "I must become more convincing... ";
                break;
            }
            case 427: {
                this.text = "Great! I am getting more money now! ";
                break;
            }
            // Code 430 is a lone remark between the social and learning groups.
            case 430: {
                this.text = "What a shame... but i really had no toilet... ";
                break;
            }
            // Codes 440 to 442 are the reasons learning is refused.
            case 440: {
                this.text = "I can't learn anything in my condition... ";
                break;
            }
            case 441: {
                this.text = "I can't learn here any longer... ";
                break;
            }
            case 442: {
                this.text = "That's a bit too complicated for me... ";
                break;
            }
            // Codes 460 to 463 are the reasons a purchase is refused.
            case 460: {
                this.text = "I dont have enough money...  ";
                break;
            }
            case 461: {
                this.text = "Only in my home... ";
                break;
            }
            case 462: {
                this.text = "No room for that here... ";
                break;
            }
            case 463: {
                this.text = "I already got too much stuff... ";
                break;
            }
            // Code 470 is the job heading with a trailing space; 471 to 474 describe how each job
            // pays, and 472 and 473 return the same sentence.
            case 470: {
                this.text = "My job: ";
                break;
            }
            case 471: {
                this.text = "If I work at a computer, I'll get money.  ";
                break;
            }
            case 472: {
                this.text = "I get money, as long as I am here.  ";
                break;
            }
            case 473: {
                this.text = "I get money, as long as I am here.  ";
                break;
            }
            case 474: {
                this.text = "If I deliever meals to customers, I'll get money.  ";
                break;
            }
            // Codes 500 to 504 name the locations and 505 stands for having no job; 500 repeats
            // the text of 44.
            case 500: {
                this.text = "my home";
                break;
            }
            case 501: {
                this.text = "office";
                break;
            }
            case 502: {
                this.text = "library";
                break;
            }
            case 503: {
                this.text = "gym";
                break;
            }
            case 504: {
                this.text = "pub";
                break;
            }
            case 505: {
                this.text = "no job";
                break;
            }
            // Code 510 heads the location picker. 511 and 512 describe opening hours, with 512
            // ending in a space for the time that follows it, and 515 is the closing warning.
            case 510: {
                this.text = "Choose location:";
                break;
            }
            case 511: {
                this.text = "always open";
                break;
            }
            case 512: {
                this.text = "only from ";
                break;
            }
            case 515: {
                this.text = "Closes in 15 minutes. ";
                break;
            }
            // Codes 600 to 605 are the options for talking to another person; 610 is a label in
            // parentheses.
            case 600: {
                this.text = "info about";
                break;
            }
            case 601: {
                this.text = "talk...";
                break;
            }
            case 602: {
                this.text = "make love?";
                break;
            }
            case 603: {
                this.text = "job for me?";
                break;
            }
            case 604: {
                this.text = "higher wages?";
                break;
            }
            case 605: {
                this.text = "give meal";
                break;
            }
            case 610: {
                this.text = "(boss)";
                break;
            }
            // Code 640 heads the topic list. 650 to 655 are the topics, and 660 to 662 the further
            // trait names that follow them.
            case 640: {
                this.text = "choose topic:";
                break;
            }
            case 650: {
                this.text = "cooking";
                break;
            }
            case 651: {
                this.text = "sport";
                break;
            }
            case 652: {
                this.text = "computer";
                break;
            }
            case 653: {
                this.text = "literature";
                break;
            }
            case 654: {
                this.text = "talk";
                break;
            }
            case 655: {
                this.text = "sex";
                break;
            }
            case 660: {
                this.text = "endurance";
                break;
            }
            case 661: {
                this.text = "body";
                break;
            }
            case 662: {
                this.text = "charisma";
                break;
            }
            // Codes 700 to 702 are the job prompts.
            case 700: {
                this.text = "accept job?";
                break;
            }
            case 701: {
                this.text = "change job?";
                break;
            }
            case 702: {
                this.text = "work here";
                break;
            }
            // Codes 800 and 801 are the last two remarks; 800 mentions saving.
            case 800: {
                this.text = "Ehm... you won't do anything wicked now after saving?!? ";
                break;
            }
            case 801: {
                this.text = "I got the feeling, I've been here before...  ";
                break;
            }
        }
        // Returns the field, so for an unmatched code the caller receives the same String object
        // as the previous match.
        return this.text;
    }
}
