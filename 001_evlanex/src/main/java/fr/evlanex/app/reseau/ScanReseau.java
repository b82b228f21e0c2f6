/*
 * Looks for reachable workstations on the local subnet. It keeps this host's first three address
 * bytes and tries every last byte from 1 to 254 except its own, with a TCP connect to port 1993
 * and a 200 ms timeout. Addresses that accept the connection are appended to the static list. The
 * scan stops once the list holds nbRecherche entries, so with the default of 0 no address is
 * probed. The list is shared and is not cleared here, so results from earlier scans count toward
 * the limit.
 */
package fr.evlanex.app.reseau;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ScanReseau implements Runnable{
    public static List<InetAddress> liste = new ArrayList<>();
    public static int nbRecherche;
    
    public static void ScannerReseau()
        {
            try {
                byte[] ip = InetAddress.getLocalHost().getAddress();
                // The mask converts the signed byte to 0..255, so a stored byte of -56 becomes
                // 200.
                int rootIp = ip[3] & 0xFF;
                
                // If the own last byte is 10, the scan tries 1 to 9 and 11 to 254 and stops early
                // once enough hosts have answered.
                for (int i = 1; i < 255 &&  liste.size() < nbRecherche; i++) { 
                    if(i != rootIp){
                        ip[3] = (byte)i;
                        InetAddress addr = InetAddress.getByAddress(ip);
                        isAlive(addr);
                        }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
    };
        
        /**
         * Any connection failure or timeout is swallowed, so an unreachable host is simply not
         * added.
         */
        public static void isAlive(InetAddress ip)
        {
            
                try {
                    Socket socket = new Socket();
                    socket.connect( new InetSocketAddress(ip, 1993),
200 );
                    socket.close();
                    liste.add(ip);
        } catch (Exception ex) {
        }
                
    }
        
        public void ScanInterfaces(){
            
            try {
                Enumeration <NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();           
                NetworkInterface currentInterface = interfaces.nextElement();
                // Takes the second enumerated interface when one exists, otherwise the first.
                currentInterface = interfaces.hasMoreElements() ? interfaces.nextElement() : currentInterface;
                Enumeration <InetAddress> addresses = currentInterface.getInetAddresses();  
                while(addresses.hasMoreElements()){
                   InetAddress address = addresses.nextElement();
                }
            } catch (SocketException ex) {
                Logger.getLogger(ScanReseau.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

    /**
     * Lets the scan run on a separate thread.
     */
    @Override
    public void run() {
        ScannerReseau();
    }
        
    }
