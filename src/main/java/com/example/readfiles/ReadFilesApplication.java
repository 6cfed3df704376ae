/*
 * Boots the Spring application from main, with scheduling enabled so any @Scheduled methods in the
 * context run on their timers.
 */
package com.example.readfiles;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling

public class ReadFilesApplication {
    public static void main(String[] args) {
        SpringApplication.run(ReadFilesApplication.class, args);
    }
}
